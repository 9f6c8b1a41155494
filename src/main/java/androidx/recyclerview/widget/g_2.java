package androidx.recyclerview.widget;

import java.util.Collections;
import java.util.List;

/**
 * The list state of an n0_2 adapter under the shrunk name of AsyncListDiffer that the code reads:
 * f is the list the adapter currently shows (read-only, empty before the first submit).
 */
public final class g_2 {
    public List f = Collections.emptyList();
}

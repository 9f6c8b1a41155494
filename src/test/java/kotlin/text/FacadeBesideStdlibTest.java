package kotlin.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

import org.junit.Test;

/**
 * The project's StringsKt and CollectionsKt take the stdlib facades' class names: the stdlib's own
 * functions must still be found through them, next to the project's members.
 */
public class FacadeBesideStdlibTest {

    @Test
    public void stdlibFunctionsAndProjectMembersBothWork() {
        assertEquals("abc", StringsKt.trim((CharSequence) "  abc ").toString());
        assertTrue(StringsKt.isBlank(" "));
        assertEquals(new LinkedHashSet<>(Arrays.asList(1, 2)), CollectionsKt.toSet(Arrays.asList(1, 2, 2)));
        assertTrue(StringsKt.i("Canal+ HD", "canal+ hd"));
        assertFalse(StringsKt.i("Canal+", null));
        assertEquals(", ", CollectionsKt.joinToString(Arrays.asList("", ""), ", ", "", "", -1, "...", null));
    }
}

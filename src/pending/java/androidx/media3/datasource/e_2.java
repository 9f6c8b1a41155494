/*
 * Adapts three static tests to Predicate2, with the selector picking the test. Selectors 0 and 1
 * delegate to DefaultHttpDataSource.NullFilteringHeadersMap with a map entry or a string, and any
 * other selector passes a string to HttpDataSource.a.
 */
package androidx.media3.datasource;

import java.util.Map;

import function.Predicate2;

public final class e_2 implements Predicate2 {
    public final int selector;

    public e_2(int selector) {
        this.selector = selector;
    }

    @Override
    public final boolean apply(Object value) {
        switch(this.selector) {
            case 0: {
                return DefaultHttpDataSource.NullFilteringHeadersMap.a(((Map.Entry)value));
            }
            case 1: {
                return DefaultHttpDataSource.NullFilteringHeadersMap.b(((String)value));
            }
            default: {
                return HttpDataSource.a(((String)value));
            }
        }
    }
}

/*
 * Each call to get returns the value of DataSourceBitmapLoader.b().
 */
package androidx.media3.datasource;

import function.ValueSupplier;

public final class c_2 implements ValueSupplier {

    @Override
    public final Object get() {
        return DataSourceBitmapLoader.b();
    }
}

package androidx.lifecycle;

/**
 * LiveData Observer under the shrunk name the app's observers implement; a(value) is onChanged.
 */
public interface f0_2 extends Observer<Object> {
    void a(Object value);

    @Override
    default void onChanged(Object value) {
        a(value);
    }
}

package androidx.lifecycle;

/**
 * The LiveData view the app's code holds its view models' live values through (shrunk name):
 * the shrunk method letters of e0_2 (MutableLiveData) and d0 (one-shot event), which both
 * implement it.
 */
public interface b0_2<T> {
    /** postValue. */
    void i(T value);

    /** setValue. */
    void k(T value);

    /** getValue. */
    T d();

    /** observe. */
    void e(LifecycleOwner owner, Observer<? super T> observer);
}

package androidx.lifecycle;

/**
 * MutableLiveData under the shrunk name the app's view models and managers use, with the shrunk
 * method letters handing on to the real LiveData methods.
 */
public class e0_2<T> extends MutableLiveData<T> implements b0_2<T> {
    public e0_2() {
        super();
    }

    public e0_2(T value) {
        super(value);
    }

    /** postValue. */
    public void i(T value) {
        postValue(value);
    }

    /** setValue. */
    public void k(T value) {
        setValue(value);
    }

    /** getValue. */
    public T d() {
        return getValue();
    }

    /** observe. */
    public void e(LifecycleOwner owner, Observer<? super T> observer) {
        observe(owner, observer);
    }

    /** observeForever. */
    public void f(Observer<? super T> observer) {
        observeForever(observer);
    }

    /** removeObserver. */
    public void j(Observer<? super T> observer) {
        removeObserver(observer);
    }
}

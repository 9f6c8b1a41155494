package androidx.lifecycle;

import com.albevo.wave_iptv.util.SingleLiveEvent;

/**
 * The app's one-shot event LiveData (SingleLiveEvent) under the shrunk name its view models use,
 * with the shrunk method letters handing on to the LiveData methods. The int the view models pass
 * to the constructor (always 1) selects nothing here.
 */
public class d0<T> extends SingleLiveEvent<T> implements b0_2<T> {
    public d0(int mode) {
        super();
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
}

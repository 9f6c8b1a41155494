package m5;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's {@link RequestOptions} under the shrunk name that the image loaders use, with the
 * shrunk method letters handing on to the real options. Every method returns these options, so
 * the loaders' chains keep this type.
 */
public class g_2 extends RequestOptions {

    /** apply: copies the given options over these. */
    public g_2 a(BaseRequestOptions<?> other) {
        return (g_2) apply(other);
    }

    /** centerCrop. */
    public g_2 b() {
        return (g_2) centerCrop();
    }

    /** circleCrop. */
    public g_2 c() {
        return (g_2) circleCrop();
    }

    /** diskCacheStrategy. */
    public g_2 f(DiskCacheStrategy strategy) {
        return (g_2) diskCacheStrategy(strategy);
    }

    /** dontAnimate. */
    public g_2 g() {
        return (g_2) dontAnimate();
    }

    /** error(int). */
    public g_2 i(int resourceId) {
        return (g_2) error(resourceId);
    }

    /** error(Drawable). */
    public g_2 j(Drawable drawable) {
        return (g_2) error(drawable);
    }

    /** fallback(Drawable). */
    public g_2 k(Drawable drawable) {
        return (g_2) fallback(drawable);
    }

    /** fitCenter. */
    public g_2 l() {
        return (g_2) fitCenter();
    }

    /** optionalCenterCrop. */
    public g_2 o() {
        return (g_2) optionalCenterCrop();
    }

    /** override(width, height). */
    public g_2 r(int width, int height) {
        return (g_2) override(width, height);
    }

    /** placeholder(int). */
    public g_2 s(int resourceId) {
        return (g_2) placeholder(resourceId);
    }

    /** placeholder(Drawable). */
    public g_2 t(Drawable drawable) {
        return (g_2) placeholder(drawable);
    }

    /** priority. */
    public g_2 u(Priority priority) {
        return (g_2) priority(priority);
    }

    /** set(option, value). */
    public <Y> g_2 z(Option<Y> option, Y value) {
        return (g_2) set(option, value);
    }

    /** skipMemoryCache. */
    public g_2 B(boolean skip) {
        return (g_2) skipMemoryCache(skip);
    }
}

/*
 * Runs a callback once, when the TextureView's surface becomes available, then unregisters itself
 * so a later surface recreation does not run it again; the other surface callbacks do nothing.
 */
package app.epg;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public final class SurfaceReadyListener implements TextureView.SurfaceTextureListener {
    public final BackgroundTask callback;
    public final TextureView textureView;

    public SurfaceReadyListener(BackgroundTask callback, TextureView textureView) {
        this.callback = callback;
        this.textureView = textureView;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.callback.run();
        // The callback runs before the listener is removed, so if run() throws, the listener stays
        // registered.
        this.textureView.setSurfaceTextureListener(null);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false means the TextureView does not release the SurfaceTexture itself when it
        // is destroyed.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

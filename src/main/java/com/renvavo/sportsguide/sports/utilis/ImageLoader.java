/*
 * A background task that loads one bitmap for a URL into an ImageView, using ImageCache before
 * going to the network. doInBackground sets up the cache and returns a cached hit if there is one.
 * Otherwise it downloads with 5-second timeouts, decodes the image and caches it. onPostExecute
 * runs on the main thread and sets the image only if the task wasn't cancelled, the view still
 * exists, and the view's tag equals the URL. Callers must set the tag to the URL before calling
 * execute.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

    /**
     * A weak reference, so a pending task doesn't keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    /**
     * Set in doInBackground and read in onPostExecute for the tag check.
     */
    private String url;

    public ImageLoader(Context context, ImageView imageView) {
        // The application context is kept so that a task outliving its activity doesn't hold that
        // activity.
        this.context = context.getApplicationContext();
        this.imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        url = params[0];
        if (url == null || url.isEmpty()) return null;

        // Can be called on every load, because initCache only builds what is still null.
        ImageCache.initCache(context);
        Bitmap bitmap = ImageCache.getBitmapFromCache(url);
        if (bitmap != null) return bitmap;

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A value of 1 decodes at full resolution, with no downsampling.
            options.inSampleSize = 1;

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            if (bitmap != null) {
                ImageCache.addBitmapToCache(url, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) return;
        ImageView imageView = imageViewReference.get();
        if (imageView == null) return;

        // Skip views that were recycled for another URL
        Object tag = imageView.getTag();
        // For example, if the view's tag is now "b.png" but this task loaded "a.png", the result
        // is dropped so it doesn't overwrite the newer image.
        if (tag == null || !tag.equals(url)) return;

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
                // The fallback drawable is found by resource name at runtime.
                imageView.setImageResource(Utilits.getIDS("ic_dns_services",context,Utilits.type_drawable));

        }
    }
}

package com.renvavo.w.a.v.e.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.renvavo.basepack.base_config;
import com.renvavo.w.a.v.e.id.SpinnerUtilitis;
import com.renvavo.w.a.v.e.mPanelURL;
import com.renvavo.w.a.v.e.network.PortalModel;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SplashLoader extends Activity {

    public static ArrayList<PortalModel> list = new ArrayList<>();

    static {
        System.loadLibrary("rtxwave"); // Load native library first
    }

    // Native methods
    public static native void grabEverythingDirectly(Context context, String url, int key,
                                                     boolean trust, boolean fcjava, NativeCallback callback);

    public interface NativeCallback {
        void onComplete(boolean success);
        void onError(String error);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getIDS("rtx_splash_loader",this,"layout"));

        // generate random setkey save
        int key = getRandomKeySecure();
        saveDataint(this,"my_key",key);

        // start fetch data
        fetchData();
    }

    public void fetchData() {
        // clear previous portal list
        list.clear();

        // run in a background thread
        new Thread(() -> {

            // call the native method with context, URL, key, etc.
            grabEverythingDirectly(
                    SplashLoader.this,
                    mPanelURL.mPanelURL + "dns_ww.php?key=" + mkey(this),
                    mkey(this),
                    base_config.TrustManagerEnable,
                    base_config.fcjava,
                    new NativeCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            // run on UI thread to safely update UI
                            runOnUiThread(() -> {
                                // populate URL → Name map from fetched list
                                SpinnerUtilitis.buildUrlNameMap(list);

                                // Open the next activity
                                openActivity(SplashLoader.this, mPanelURL.NextActivity);

                                finish();
                            });
                        }

                        @Override
                        public void onError(String error) {
                            // handle errors safely on UI thread, then move on as onComplete does
                            runOnUiThread(() -> {
                                Log.d("RTX_DEBUG", "onError: " + error);
                                openActivity(SplashLoader.this, mPanelURL.NextActivity);
                            });
                        }
                    }
            );


        }).start(); // start the thread
    }


    public int getRandomKeySecure() {
        SecureRandom random = new SecureRandom();
        return random.nextInt(901) + 100;
    }

    public void openActivity(Activity activity, String NextActivity) {
        try {
            Class<?> targetClass = Class.forName(NextActivity);
            Intent intent = new Intent(activity, targetClass);
            activity.startActivity(intent);
            activity.finish(); // close current activity
        } catch (ClassNotFoundException e) {
            e.printStackTrace(); // handle activity not found
        }
    }

    // save int value
    public void saveDataint(Context context, String key, int value) {
        SharedPreferences debugPrefs = context.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = debugPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // get int value
    public int getDataint(Activity activity, String key) {
        SharedPreferences debugPrefs = activity.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        return debugPrefs.getInt(key, 101); // default = 101 if not found
    }

    public int mkey(Activity activity) {
        return getDataint(activity,"my_key");
    }

    public int getIDS(String myidname,Context context,String Key){
        return context.getResources().getIdentifier(myidname,Key,context.getPackageName());
    }
}

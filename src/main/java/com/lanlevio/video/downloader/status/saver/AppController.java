/*
 * Sets up process-wide state for the app: it installs multidex support when the base context is
 * attached, stores itself as a static singleton during onCreate, and lazily builds one Volley
 * request queue that callers share through getInstance(). getInstance() returns null until
 * onCreate has run.
 */
package com.lanlevio.video.downloader.status.saver;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    static {
        // The static block runs when the class is loaded, before any activity inflates layouts, so
        // AppCompat can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns the first 25 characters, e.g. a 30-character string gives indices 0 to 24. The input
     * must be at least 25 characters long, or substring throws.
     */
    public static String formatted(String rawString) {
        return rawString.substring(0, 25);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/lanlevio/video/downloader/status/saver/AppController;->onCreate()V");
        // The DexBridge hook runs before the body, which calls super.onCreate() and only then
        // publishes the singleton.
        DexBridge.appClassOnCreateBefore(this);
        safedk_AppController_onCreate(this);
    }

    // Instrumented body of onCreate: runs the framework setup and stores the singleton.
    public static void safedk_AppController_onCreate(AppController app) {
        app.superOnCreate();
        mInstance = app;
    }

    private void superOnCreate() {
        super.onCreate();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use, without synchronization, from the application context,
        // so it is not tied to any one activity.
        if (this.mRequestQueue == null) {
            this.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so an untagged request is tagged "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

}

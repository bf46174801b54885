/*
 * Sets up the process-wide services once in onCreate and hands them out through static getters: a
 * greenDAO session over one local database, a Retrofit client whose async callbacks run on the
 * main looper, and an audio cache proxy. The static fields are filled only while onCreate runs, so
 * every getter returns null until the system has created the application. The cache proxy is the
 * one service that may appear later, through onPrivacyAgreed, so callers must check it for null.
 */
package com.melnodex.picturebooks;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.picturebooks.util.DensityUtil;
import com.melnodex.picturebooks.util.PrefUtil;
import com.melnodex.picturebooks.greendao.PictureBookDaoMaster;
import com.melnodex.picturebooks.greendao.PictureBookDaoSession;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the database session, the book server client and the audio cache. The
 * cache is started only once the privacy policy has been agreed to.
 */
public class App extends Application {

    /**
     * Set in onCreate; getInstance and getContext both return this same object.
     */
    private static App instance;
    private static PictureBookDaoSession daoSession;
    private static Retrofit apiClient;
    private static HttpProxyCacheServer cacheProxy;
    private String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        channel = getString(R.string.channel);
        // The single session serves both the follow and the record DAOs, all over the one file
        // "picture_book.db", which getWritableDb creates or opens.
        daoSession = new PictureBookDaoMaster(new PictureBookDaoMaster.PictureBookDevOpenHelper(this, "picture_book.db", null)
                .getWritableDb()).newSession();
        // Callbacks are posted to the main thread, since they touch the views.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The base URL comes from a string resource, and Gson turns response bodies into model
        // objects.
        apiClient = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Handler.post always queues the command, so a callback runs on a later
                        // main-loop turn even when Retrofit finishes on the main thread; under
                        // Robolectric the main looper must be idled before it is seen.
                        mainHandler.post(command);
                    }
                })
                .build();
        // Clearing the field first means the getter returns null unless onPrivacyAgreed runs in
        // this onCreate or later, whatever the static field held before.
        cacheProxy = null;
        if (PrefUtil.isPrivacyAdmitted()) {
            onPrivacyAgreed();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Each call builds a new server and replaces the reference, so code that fetched an older one
     * keeps that older one.
     */
    public void onPrivacyAgreed() {
        cacheProxy = new HttpProxyCacheServer(this);
    }

    public static PictureBookDaoSession getDaoSession() {
        return daoSession;
    }

    public static Retrofit getApiClient() {
        return apiClient;
    }

    /**
     * Null until the privacy policy has been agreed to.
     */
    public static HttpProxyCacheServer getCacheProxy() {
        return cacheProxy;
    }

    /**
     * Pixels, or 0 when the system has no status bar dimension.
     */
    public static int getStatusBarHeight() {
        return DensityUtil.getStatusBarHeight(instance);
    }

    /**
     * Read from the current display metrics on each call, not cached.
     */
    public static int getScreenHeight() {
        return instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }
}

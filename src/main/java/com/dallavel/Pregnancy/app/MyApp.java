/*
 * Application subclass that publishes itself in a static field on creation and builds one Volley
 * queue lazily. Every request is tagged before it joins that queue.
 */
package com.dallavel.Pregnancy.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that every screen sends through.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the application's onCreate has run.
     */
    public static synchronized MyApp getInstance() {
        return instance;
    }

    /**
     * The queue is created on the first call rather than in onCreate. The tag lets Volley cancel
     * requests by tag.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}

package com.torvera.truck.mobile.util;

import com.torvera.truck.mobile.TruckApplication;

import java.io.File;

/**
 * Access to the app from code that has no context, and the app's folder for its own files.
 */
public class BaseKit {

    private static TruckApplication application;

    /**
     * This must run before any other call here, or before SPUtil is used; until it does,
     * application is null.
     */
    public static void init(TruckApplication app) {
        application = app;
    }

    public static TruckApplication getApplication() {
        return application;
    }

    /**
     * The folder for files the app makes, such as compressed videos.
     */
    public static String getRootDir() {
        // Null when shared storage is unavailable, so the app's internal folder is used instead.
        File dir = application.getExternalFilesDir(null);
        if (dir == null) {
            dir = application.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static void createDir() {
        new File(getRootDir()).mkdirs();
    }
}

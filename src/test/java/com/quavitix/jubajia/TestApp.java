package com.quavitix.jubajia;

import android.os.Looper;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.quavitix.jubajia.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for runs and tests: the API stand-in on a free port, the jubajia.api setting,
 * the manifest's provider, and the launcher started as Android starts it.
 */
public final class TestApp {
    public static final ApiServer SERVER;

    static {
        try {
            SERVER = new ApiServer(0).start();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("jubajia.api", SERVER.baseUrl());
    }

    private TestApp() {
    }

    public static ActivityController<MainActivity> startMain() {
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** The text of the latest toast; utilcode shows its toasts with a custom view. */
    public static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            android.view.View message = toast.getView().findViewById(android.R.id.message);
            if (message instanceof android.widget.TextView) {
                return ((android.widget.TextView) message).getText().toString();
            }
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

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

    /** Sets up the manifest's provider, as Android does before any screen. */
    public static void host() {
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        // ButterKnife's click debouncing is static; a click at the end of an earlier test left it off.
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static ActivityController<MainActivity> startMain() {
        host();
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
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Calls the API stand-in directly, as another device would; returns its answer. */
    public static com.google.gson.JsonObject api(String path, java.util.Map<String, Object> params) {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (java.util.Map.Entry<String, Object> e : params.entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(SERVER.baseUrl() + path).post(form.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts as another device would; the stand-in must accept it. */
    public static void post(String token, String path, int videoClass, String content, String cate, String... area) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        if (area.length == 3) {
            params.put("province", area[0]);
            params.put("city", area[1]);
            params.put("area", area[2]);
        }
        params.put("token", token);
        params.put("video_class", videoClass);
        params.put("content", content);
        params.put("video", "uploads/test.mp4");
        params.put("img", "uploads/test.png");
        params.put("cate_id", cate);
        org.junit.Assert.assertEquals(0, api(path, params).get("res").getAsInt());
    }

    /** Logs a phone in at the stand-in with the SMS code from its log; returns the token. */
    public static String token(String phone) {
        return logInData(phone).get("token").getAsString();
    }

    private static com.google.gson.JsonObject logInData(String phone) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("phone", phone);
        api("login/sendCode", params);
        params.put("code", sentCode(phone));
        return api("login/codeLogin", params).getAsJsonObject("data");
    }

    /** The last SMS code that the stand-in's log shows for a phone. */
    public static String sentCode(String phone) {
        java.util.List<String> log = SERVER.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS code for " + phone + ": ")) {
                return log.get(i).substring(log.get(i).length() - 6);
            }
        }
        throw new AssertionError("no code was sent to " + phone);
    }

    /** The stored user of a phone, as the app keeps it after log-in. */
    public static void logIn(String phone) {
        com.quavitix.jubajia.bean.UserBean user = com.quavitix.jubajia.bean.UserBean.getInstance();
        com.google.gson.JsonObject data = logInData(phone);
        user.token = data.get("token").getAsString();
        user.ry_token = data.get("ry_token").getAsString();
        user.nickname = data.get("nickname").getAsString();
        user.loginOk = true;
    }

    /** Whether a toast with this text was shown in this test. */
    public static boolean shown(String text) {
        for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            android.view.View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            if (message instanceof android.widget.TextView && text.equals(((android.widget.TextView) message).getText().toString())) {
                return true;
            }
        }
        return org.robolectric.shadows.ShadowToast.showedToast(text);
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

    /** The root of the window shown last that holds a view with this id, such as a popup; or null. */
    @SuppressWarnings("unchecked")
    public static android.view.View window(int viewId) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            java.util.List<android.view.View> list = (java.util.List<android.view.View>) views.get(instance);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).findViewById(viewId) != null) {
                    return list.get(i);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The item view at an adapter position, scrolled into view. */
    public static android.view.View item(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no view at " + position);
        }
        return holder.itemView;
    }

    /** The home page fragment of a class, inside MainActivity's HomeFragment. */
    @SuppressWarnings("unchecked")
    public static <T extends android.support.v4.app.Fragment> T homePage(MainActivity main, Class<T> type) {
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (page.getClass() == type) {
                return (T) page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the location stand-in report the fix it was asked for. */
    public static void fixes() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /** Presses a key on a view the way its OnKeyListener receives it. */
    public static boolean key(android.view.View view, int keyCode) {
        try {
            java.lang.reflect.Field info = android.view.View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            java.lang.reflect.Field onKey = listeners.getClass().getDeclaredField("mOnKeyListener");
            onKey.setAccessible(true);
            return ((android.view.View.OnKeyListener) onKey.get(listeners)).onKey(view, keyCode,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks the request rules shared by BaseActivity (used here through HiringReleaseActivity) and by
 * BaseFragment. In setUp, NoHttp's network layer is replaced by an executor that records each
 * request in sent. It answers from the fields code, body and failure, and holds back while gate is
 * set. Each test sets those fields, sends, then reads the recorded request, the latest toast and
 * the calls log that listener fills. NoHttp gets that executor before the activity is built, and
 * JUnit makes a fresh instance for every test, so these fields start over each time.
 */
package com.quavitix.jubajia.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpImgListener;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.hiring.HiringReleaseActivity;
import com.quavitix.jubajia.ui.login.LoginHomeActivity;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NetworkExecutor;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that every request of BaseActivity rests on, with the network answered here.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    /**
     * Requests in the order execute received them, so sent.get(1) is the second request a test
     * made.
     */
    private final List<Request<?>> sent = new ArrayList<>();
    /**
     * Listener outcomes as "succeed <json>" or "failed <json>"; any case the base class should
     * swallow must leave this empty.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * code, body, failure and gate are read inside execute on the request thread while the test
     * thread writes them; the defaults answer any send made before answer() with status 200 and
     * res 0.
     */
    private volatile int code = 200;
    private volatile String body = "{\"res\":0}";
    /**
     * When set, execute throws it instead of answering; it is checked after the gate, so a held
     * request still fails once released.
     */
    private volatile Exception failure;
    /**
     * Null answers at once; a latch with count 1 holds every execute until countDown, keeping the
     * request in flight while the test looks at the screen.
     */
    private volatile CountDownLatch gate;
    private ActivityController<HiringReleaseActivity> controller;
    private HiringReleaseActivity activity;

    private final OnDZHttpListener listener = new OnDZHttpListener() {
        @Override
        public void onSucceed(JsonObject jsonObject) {
            calls.add("succeed " + jsonObject);
        }

        @Override
        public void onFailed(JsonObject jsonObject) {
            calls.add("failed " + jsonObject);
        }
    };

    @Before
    public void setUp() {
        TestApp.idle();
        NoHttp.initialize(InitializationConfig.newBuilder(RuntimeEnvironment.getApplication())
                .networkExecutor(new NetworkExecutor() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> Response<T> execute(Request<T> request, int connectTimeout, int readTimeout) throws Exception {
                        // Recorded before the gate, so a held request already counts; send() waits
                        // on this count growing.
                        sent.add(request);
                        if (gate != null) {
                            gate.await();
                        }
                        if (failure != null) {
                            throw failure;
                        }
                        // The cast is unchecked, so the String body is handed back whatever
                        // response type the request declares.
                        return new Response<>(code, (T) body);
                    }
                }).build());
        controller = Robolectric.buildActivity(HiringReleaseActivity.class).setup();
        activity = controller.get();
    }

    private void answer(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * The count is taken before sending so that only a new request satisfies the wait; the wait
     * also needs activity.isOnclick() to report true before the caller's assertions run.
     */
    private void send(boolean isSolveFail) {
        int before = sent.size();
        activity.request("some/path", new HashMap<>(), listener, isSolveFail);
        TestApp.waitFor(() -> sent.size() > before && activity.isOnclick());
    }

    /**
     * Flattens the request's parameter entries into a map; a key given twice keeps only its last
     * value, so repeated keys must be read from getParams directly, as the upload test does.
     */
    private static Map<String, Object> params(Request<?> request) {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, Object> e : request.getParams()) {
            params.put(e.getKey(), e.getValue());
        }
        return params;
    }

    @Test
    public void tokenIsSentOnlyForALoggedInUser() {
        // Logged out by default, so the first request carries no token key at all rather than an
        // empty one.
        send(true);
        assertEquals(BaseActivity.BASE_URL + "some/path", sent.get(0).getUrl());
        assertFalse(params(sent.get(0)).containsKey("token"));
        UserBean.getInstance().loginOk = true;
        UserBean.getInstance().token = "t1";
        send(true);
        assertEquals("t1", params(sent.get(1)).get("token"));
    }

    @Test
    public void httpErrorsAndBodiesThatDoNotParseAreNotHandedOn() {
        // A 500 status fails even with a valid body, and its toast carries the code.
        answer(500, "{\"res\":0}");
        send(true);
        assertEquals("返回格式错误，错误代码：500", TestApp.latestToast());
        answer(200, "<html>");
        send(true);
        assertEquals("服务器出错，请稍后重试", TestApp.latestToast());
        assertTrue(calls.isEmpty());
        // A 200 object without res reaches onSucceed whole, so a missing res counts as success.
        answer(200, "{\"data\":[]}");
        send(true);
        assertEquals(Arrays.asList("succeed {\"data\":[]}"), calls);
    }

    /** A page of the app, as BaseFragment's requests serve it. */
    public static class Page extends BaseFragment {
        @Override
        protected Object getContentLayout() {
            return com.quavitix.jubajia.R.layout.item_empty_view;
        }

        /**
         * Both hooks stay empty so attaching the page sends nothing; the only requests are the two
         * the test makes.
         */
        @Override
        protected void initView(android.view.View view) {
        }

        @Override
        protected void initData() {
        }
    }

    @Test
    public void pagesTakeBodiesThatAreNoObjectAsServerErrors() {
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        // "[]" parses as JSON but not as an object, and gets the same toast as a body that does
        // not parse.
        answer(200, "[]");
        page.request("some/path", null, listener);
        TestApp.waitFor(() -> "服务器出错，请稍后重试".equals(TestApp.latestToast()));
        // The toast is reset so the second wait cannot be met by the first request's toast.
        org.robolectric.shadows.ShadowToast.reset();
        answer(200, "");
        page.requestGet("some/path", null, listener);
        TestApp.waitFor(() -> "服务器出错，请稍后重试".equals(TestApp.latestToast()));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void otherCodesShowTheMessageOrGoToTheCaller() {
        // With res 5 and a msg, the msg becomes the toast and the listener is skipped.
        answer(200, "{\"res\":5,\"msg\":\"不行\"}");
        send(true);
        assertEquals("不行", TestApp.latestToast());
        assertTrue(calls.isEmpty());
        answer(200, "{\"res\":5}");
        send(true);
        assertEquals("错误", TestApp.latestToast());
        // The same body with isSolveFail false skips the toast and hands the object to onFailed
        // instead.
        send(false);
        assertEquals(Arrays.asList("failed {\"res\":5}"), calls);
    }

    @Test
    public void res101ClearsTheUserAndOpensLogIn() {
        // res 101 clears the logged-in user, starts LoginHomeActivity for a result and never
        // reaches the listener.
        UserBean.getInstance().loginOk = true;
        UserBean.getInstance().token = "old";
        answer(200, "{\"res\":101}");
        send(true);
        assertEquals("您的账号已在其他设备登录，请重新登录", TestApp.latestToast());
        assertFalse(UserBean.getInstance().loginOk);
        assertEquals("", UserBean.getInstance().token);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void transportFailuresTellNetworkFromServer() {
        // failure stays set for both sends; only the connectivity state changes, and that alone
        // picks which toast is shown.
        failure = new IOException("refused");
        send(true);
        assertEquals("服务器维护中，请稍后重试", TestApp.latestToast());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(true);
        assertEquals("网络异常，请检查网络", TestApp.latestToast());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void loadingDialogShowsWhileARequestRuns() {
        // execute blocks on the gate, so the dialog is checked while the request is still running;
        // releasing it and waiting for a callback shows the dialog is dismissed once the answer is
        // handled.
        gate = new CountDownLatch(1);
        activity.request("some/path", null, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        gate.countDown();
        TestApp.waitFor(() -> !calls.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void requestJsonSendsNestedMapsAndListsWithTheToken() {
        // Worked example of the expected body: the null value a becomes "", the null inside l is
        // dropped, the nested list [3] and map m stay nested, the boolean b is left out, and token
        // is added at the top level. Both sides are parsed, so key order does not matter.
        UserBean.getInstance().loginOk = true;
        UserBean.getInstance().token = "t1";
        Map<String, Object> inner = new HashMap<>();
        inner.put("n", 2);
        Map<String, Object> map = new HashMap<>();
        map.put("a", null);
        map.put("m", inner);
        map.put("l", Arrays.asList(1, null, "x", Arrays.asList(3)));
        map.put("b", true);
        activity.requestJson("json/path", map, listener);
        TestApp.waitFor(() -> !calls.isEmpty());
        assertEquals(com.google.gson.JsonParser.parseString("{\"a\":\"\",\"m\":{\"n\":2},\"l\":[1,\"x\",[3]],\"token\":\"t1\"}"),
                com.google.gson.JsonParser.parseString(sent.get(0).getJsonBody()));
    }

    @Test
    public void uploadsSendTheirOwnFields() throws IOException {
        UserBean.getInstance().loginOk = true;
        UserBean.getInstance().token = "t1";
        List<Integer> whats = new ArrayList<>();
        OnDZHttpImgListener imgListener = new OnDZHttpImgListener() {
            @Override
            public void onSucceed(int what, JsonObject jsonObject) {
                whats.add(what);
            }

            @Override
            public void onFailed(JsonObject jsonObject) {
            }
        };
        // updateField(int, ...) passes 3 back as what, posts to com_upload/uploadImgbase64 and
        // sends the token under tokenId, not token.
        Map<String, Object> picture = new HashMap<>();
        picture.put("img", "aGk=");
        activity.updateField(3, picture, imgListener);
        TestApp.waitFor(() -> whats.size() == 1);
        assertEquals(3, (int) whats.get(0));
        assertEquals(BaseActivity.BASE_URL + "com_upload/uploadImgbase64", sent.get(0).getUrl());
        assertEquals("t1", params(sent.get(0)).get("tokenId"));
        assertNull(params(sent.get(0)).get("token"));

        // The video upload is multipart, with the file under "video" and no token key.
        File video = File.createTempFile("clip", ".mp4");
        activity.updateField(video, imgListener);
        TestApp.waitFor(() -> whats.size() == 2);
        assertTrue(sent.get(1).isMultipartFormEnable());
        assertEquals(video, ((FileBinary) params(sent.get(1)).get("video")).getFile());
        assertFalse(params(sent.get(1)).containsKey("token"));

        // updateFields names every file "img" and names each after its index, 0.jpg and 1.jpg,
        // whatever the file is called; its outcome goes to the plain listener.
        activity.updateFields(Arrays.asList(video, video), listener);
        TestApp.waitFor(() -> calls.size() == 1);
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Object> e : sent.get(2).getParams()) {
            names.add(e.getKey() + "=" + ((FileBinary) e.getValue()).getFileName());
        }
        assertEquals(Arrays.asList("img=0.jpg", "img=1.jpg"), names);
    }

    @Test
    public void destroyingTheScreenCancelsItsRequests() throws InterruptedException {
        // The request is held at the gate while the activity is destroyed; after release, the
        // sleep lets the worker return its answer and idle() runs any pending callback, which must
        // not arrive.
        gate = new CountDownLatch(1);
        activity.request("some/path", null, listener);
        controller.pause().stop().destroy();
        gate.countDown();
        Thread.sleep(200);
        TestApp.idle();
        assertTrue(calls.isEmpty());
    }
}

/*
 * Serves as the shared base for the app's screens. onCreate builds the content view from the
 * subclass's getLayout, applies the immersive status bar, binds views with ButterKnife and then
 * calls the four init hooks in a fixed order. The network helpers prefix relative addresses with
 * BASE_URL and attach the login token. They queue requests through CallServer, tagged with one
 * cancel sign, and decode each reply with the same res-code rules, where 101 logs the user out and
 * opens the login screen. Around each request they set the shared isOnclick flag, the single
 * loading dialog and the pull-to-refresh spinner, and onDestroy cancels whatever is still queued.
 */
package com.quavitix.jubajia.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpImgListener;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.http.CallServer;
import com.quavitix.jubajia.ui.login.LoginHomeActivity;
import com.quavitix.jubajia.utils.DialogUtils;
import com.quavitix.jubajia.utils.GlideImageLoad;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.just.agentweb.AgentWebConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply the layout and the four init hooks. The protected flags below must be set
 * before onCreate runs, for example in field initializers, because onCreate reads them once.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The API base address; the system property jubajia.api replaces it. */
    public static final String BASE_URL = System.getProperty("jubajia.api", "https://api.example/app/");
    protected Context mContext;
    /**
     * Created in onCreate, so it is null until then.
     */
    protected GlideImageLoad mGlideImageLoad;

    /**
     * Cancel sign attached to every request this activity queues, so onDestroy can cancel all of
     * them in one call.
     */
    private Object cancelObject = new Object();
    /**
     * Created in onCreate for subclasses to use; the request helpers parse replies with JsonParser
     * instead.
     */
    protected Gson mGson;
    /**
     * Set false when a request helper starts and back to true in that request's onFinish, so
     * subclasses can check isOnclick() to ignore taps while a request is in flight. With
     * overlapping requests, the first to finish resets it.
     */
    protected boolean isOnclick;
    /**
     * The root view passed to setContentView, built by convertView.
     */
    protected View mContextView;
    /**
     * The one loading dialog shared by all requests. showLoading replaces it, and hiddLoading
     * dismisses it and sets it back to null, so null means none is held.
     */
    private Dialog dialog = null;

    /**
     * Must return either an Integer layout resource id or a ready View; any other value, or null,
     * makes onCreate throw.
     */
    protected abstract Object getLayout();

    /**
     * Called from onCreate after views are bound, with the saved state; the other hooks follow in
     * the order initData, initPlay, initListener.
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Also rerun by the pull-to-refresh listener set in setSwipeRefresh, so it may be called more
     * than once per screen.
     */
    protected abstract void initData();

    protected abstract void initPlay();

    protected abstract void initListener();

    /**
     * Created in onCreate for every screen, but init() is only applied when showImmersionBar is
     * true.
     */
    public ImmersionBar mImmersionBar;

    /**
     * 0 and 1 are the values onCreate checks; both request the unspecified orientation, and any
     * other value leaves the orientation untouched.
     */
    protected int orientation = 0;
    /**
     * 是否显示沉浸式状态栏
     */
    protected boolean showImmersionBar = true;
    /**
     * 状态栏字体是否是深色
     */
    protected boolean statusBarDarkFont = true;
    /**
     * Holds the ButterKnife binding made in onCreate.
     */
    protected Unbinder unBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers and the click flag are ready before the init hooks run, so those hooks may
        // use them.
        mGlideImageLoad = new GlideImageLoad(this);
        mGson = new Gson();
        isOnclick = true;
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The content view is set before ButterKnife.bind and the findViewById lookups below,
        // since both search this view tree.
        mContextView = convertView();
        if (mContextView != null) {
            setContentView(mContextView);
        } else {
            // A layout that is neither an Integer nor a View ends creation here with an exception.
            throw new ClassCastException("空布局");
        }

        //沉浸式
        mImmersionBar = ImmersionBar.with(this);
        if (showImmersionBar) {
            // Dark status bar text is only requested where ImmersionBar reports support for it.
            if (statusBarDarkFont && ImmersionBar.isSupportStatusBarDarkFont()) {
                mImmersionBar.statusBarDarkFont(true, 0.2f);
            }
            mImmersionBar.init();
            //设置自定义标题栏的时候用这个
            View v = findViewById(R.id.include_title_two_right_image_ll);
            if (v != null) {
                ImmersionBar.setTitleBar(this, v);
            }
        }

        // Binding comes after setContentView so the annotated fields resolve; the init hooks then
        // run in this fixed order.
        unBinder = ButterKnife.bind(this);
        initView(savedInstanceState);
        initData();
        initPlay();
        initListener();
    }

    /**
     * Inflates an Integer resource without a parent, or uses a View as is. getLayout is called
     * again for each check, so it should return the same value every time.
     */
    private View convertView() {
        View v = null;
        if (getLayout() instanceof Integer) {
            v = getLayoutInflater().inflate((Integer) getLayout(), null, false);
        }
        if (getLayout() instanceof View) {
            v = (View) getLayout();
        }
        return v;
    }


    /**
     * --------------------------------------------------------
     * -------------------------网络请求-----------------------
     * --------------------------------------------------------
     */
    /**
     * request Post 方式 String
     *
     * @param mRequestAddress 请求地址
     * @param map             数据
     * @param listener        request
     */
    public Request<String> request(String mRequestAddress, Map<String, Object> map, OnDZHttpListener listener) {
        // Delegates with isSolveFail true, so non-zero codes other than 101 are shown as a toast
        // instead of reaching listener.onFailed.
        return request(mRequestAddress, map, listener, true);
    }


    /**
     * Sends a form POST and returns the queued request so the caller can cancel it. The listener's
     * onSucceed receives the parsed object for res 0, or for a non-empty object with no res. Every
     * other outcome follows the rules in the callback below.
     */
    public Request<String> request(String mRequestAddress, Map<String, Object> map, OnDZHttpListener listener, boolean isSolveFail) {
        // Cleared here and restored in onFinish, whether the request succeeds or fails.
        isOnclick = false;
        Request<String> mRequest;
        // Only addresses beginning with https are used as given; anything else, such as user/info,
        // becomes BASE_URL followed by user/info.
        if (!mRequestAddress.startsWith("https")) {
            mRequestAddress = BASE_URL + mRequestAddress;
        }
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.POST);
        // The token goes in as a form parameter only while the user is logged in; map entries are
        // added after it.
        if (isLogin()) {
            mRequest.add("token", getToken());
        }
        if (map != null) {
            mRequest.add(map);
        }
        // A dialog already showing is reused rather than stacked, so the first reply's hiddLoading
        // closes it even if other requests are still pending.
        if (dialog == null || !dialog.isShowing()) {
            showLoading();
        }
        // What 1 is the id handed back to each callback; the helpers here use 1 unless the caller
        // passes another.
        request(1, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                LogI("tag", "onSucceed: " + response);
                // HTTP status 400 and above shows the code and returns, so the dialog is closed
                // but the listener gets no callback.
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    showToast("返回格式错误，错误代码：" + responseCode);
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                // Starts empty, so a body that fails to parse, or parses to something other than
                // an object, falls through as an empty object.
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("tag", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("tag", "IllegalStateException: " + e);
                }
                int res_id;
                // A missing res is treated as 1001. For example, a body holding only a list member
                // has size 1 and reaches onSucceed, while an unparsable body leaves an empty
                // object and shows the server-error toast.
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    // With isSolveFail false, the caller's onFailed handles every other code;
                    // otherwise the server msg, or a generic text, is shown as a toast.
                    if (!isSolveFail) {
                        listener.onFailed(jsonObject);
                    } else {
                        if (jsonObject.get("msg") != null) {
                            String msg = jsonObject.get("msg").getAsString();
                            showToast(msg);
                        } else {
                            showToast("错误");
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Transport failures never reach the listener; the toast text depends only on
                // whether a network is active at that moment.
                if (!isNetworkConnected()) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                // onFinish runs after either outcome, so the flag and any pull-to-refresh spinner
                // are reset here in both cases.
                isOnclick = true;
                setSwipeRefreshFalse();
            }
        });
        return mRequest;
    }

    /**
     * request Json 方式 String
     *
     * @param mRequestAddress 请求地址
     * @param mapJson         数据
     * @param listener        request
     */
    public Request<String> requestJson(String mRequestAddress, Map<String, Object> mapJson, OnDZHttpListener listener) {
        // Same default as request: isSolveFail true.
        return requestJson(mRequestAddress, mapJson, listener, true);
    }

    /**
     * Sends the map as a JSON body instead of form fields, and opens no loading dialog of its own;
     * onSucceed and onFailed still close one the caller opened.
     */
    public Request<String> requestJson(String mRequestAddress, Map<String, Object> mapJson, OnDZHttpListener listener, boolean isSolveFail) {
        isOnclick = false;
        Request<String> mRequest;
        if (!mRequestAddress.startsWith("https")) {
            mRequestAddress = BASE_URL + mRequestAddress;
        }
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.POST);
        if (isLogin()) {
            // The token is written into the caller's map, so mapJson must be non-null and
            // modifiable, and it keeps the token key after the call.
            mapJson.put("token", getToken());
        }
        // getJson turns nested maps and lists into JSON, with null map values sent as empty
        // strings.
        JsonObject jsonObject = getJson(mapJson);
        String content = jsonObject.toString();
        mRequest.setDefineRequestBodyForJson(content);
        request(1, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                LogI("tag", "onSucceed: " + response);
                int responseCode = response.getHeaders().getResponseCode();
                // Unlike request, status 400 and above returns without a toast or a listener call.
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("tag", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("tag", "IllegalStateException: " + e);
                }
                int res_id;
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    if (!isSolveFail) {
                        listener.onFailed(jsonObject);
                    } else {
                        if (jsonObject.get("msg") != null) {
                            String msg = jsonObject.get("msg").getAsString();
                            showToast(msg);
                        } else {
                            showToast("错误");
                        }
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (!isNetworkConnected()) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                isOnclick = true;
                setSwipeRefreshFalse();
            }
        });
        return mRequest;
    }


    /**
     * request Get 方式 String
     *
     * @param mRequestAddress 请求地址
     * @param map             数据
     * @param listener        request
     */
    public Request<String> requestGet(String mRequestAddress, Map<String, Object> map, OnDZHttpListener listener) {
        // Same flow as request but sent as GET, so the token and map entries go into the query
        // string. It has no isSolveFail choice, and listener.onFailed is never called from here.
        isOnclick = false;
        Request<String> mRequest;
        if (!mRequestAddress.startsWith("https")) {
            mRequestAddress = BASE_URL + mRequestAddress;
        }
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.GET);
        if (isLogin()) {
            mRequest.add("token", getToken());
        }
        if (map != null) {
            mRequest.add(map);
        }
        if (dialog == null || !dialog.isShowing()) {
            showLoading();
        }
        request(1, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                LogI("tag", "onSucceed: " + response);
                int responseCode = response.getHeaders().getResponseCode();
                // Status 400 and above returns without a toast or callback.
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("tag", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("tag", "IllegalStateException: " + e);
                }
                int res_id;
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("错误");
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (!isNetworkConnected()) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                isOnclick = true;
                setSwipeRefreshFalse();
            }
        });
        return mRequest;
    }


    /**
     * 嵌套 map 转 json，空值按空字符串处理
     */
    public JsonObject getJson(Map<String, Object> map) {
        // Walks the entries in the map's own iteration order. A null value becomes an empty
        // string, while values that are not a String, Number, Map or List, such as a Boolean, get
        // no entry at all.
        JsonObject jsonObject = new JsonObject();
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        for (Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                value = "";
            }
            if (value instanceof String) {// 如果是 String 类型
                jsonObject.addProperty(key, (String) value);
            } else if (value instanceof Number) {// 如果是 Number 类型
                jsonObject.addProperty(key, (Number) value);
            } else if (value instanceof Map) {// 如果是 Map 类型
                // Nested maps and lists recurse. For example, a map with a set to 1 and b set to a
                // list of x and null becomes an object with a:1 and b:[x], since the list version
                // drops the null item.
                jsonObject.add(key, getJson((Map<String, Object>) value));
            } else if (value instanceof List) {// 如果是 List 类型
                jsonObject.add(key, getJson((List) value));
            }

        }
        return jsonObject;
    }

    /**
     * 嵌套 List 转 json
     */
    public JsonArray getJson(List list) {
        // Unlike the map version, null items are not turned into empty strings; they are skipped,
        // as are items of any type other than String, Number, Map or List.
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            if (value instanceof String) {// 如果是 String 类型
                jsonArray.add((String) value);
            } else if (value instanceof Number) {// 如果是 Number 类型
                jsonArray.add((Number) value);
            } else if (value instanceof Map) {// 如果是 Map 类型
                jsonArray.add(getJson((Map<String, Object>) value));
            } else if (value instanceof List) {// 如果是 List 类型
                jsonArray.add(getJson((List) value));
            }
        }
        return jsonArray;
    }


    /**
     * 添加至请求队列
     *
     * @param what    int
     * @param request request
     */
    public <T> void request(int what, Request<T> request, OnResponseListener<T> listener) {
        // Every queued request carries this activity's cancel sign, which is what lets onDestroy
        // cancel them together.
        request.setCancelSign(cancelObject);
        CallServer.getInstance().add(what, request, listener);
    }

    /**
     * 头像等（图片）上传
     */
    public void updateField(Map<String, Object> map, OnDZHttpImgListener listener) {
        // Uses what 1, so the listener cannot tell uploads apart unless the caller passes its own
        // what.
        updateField(1, map, listener);
    }

    /**
     * Posts the map fields to the fixed base64 upload address. The listener also gets the what
     * value, so one listener can handle several uploads.
     */
    public void updateField(int what, Map<String, Object> map, OnDZHttpImgListener listener) {
        isOnclick = false;
        Request<String> mRequest;
        String mRequestAddress = BASE_URL + "com_upload/uploadImgbase64";
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.POST);
        if (isLogin()) {
            // This upload sends the token under the key tokenId, not token as the other helpers
            // do.
            mRequest.add("tokenId", getToken());
        }
        if (map != null) {
            mRequest.add(map);
        }
        // No loading dialog is opened here; onFinish only closes one the caller opened.
        request(what, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Unlike the other helpers, onSucceed here does not close the dialog, which waits
                // for onFinish.
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    LogI("jubajia", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("jubajia", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("jubajia", "IllegalStateException: " + e);
                }
                int res_id;
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(what, jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(what, jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    // Other codes show the server msg if there is one and otherwise show nothing;
                    // listener.onFailed is never called.
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Any transport failure shows the network message, without checking connectivity.
                showToast("网络异常，请检查网络");
            }

            @Override
            public void onFinish(int what) {
                isOnclick = true;
                hiddLoading();
            }
        });
    }

    public void updateField(File file, OnDZHttpImgListener listener) {
        updateField(1, file, listener);
    }

    /**
     * Sends the file as a multipart field named video, without any token, and returns the request
     * so the caller may cancel it.
     */
    public Request<String> updateField(int what, File file, OnDZHttpImgListener listener) {
        isOnclick = false;
        Request<String> mRequest;
        String mRequestAddress = BASE_URL + "com_upload/uploadVideo";
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.POST);
        mRequest.add("video", new FileBinary(file));
        // Multipart encoding is what lets the FileBinary go up as a file part rather than a plain
        // form field.
        mRequest.setMultipartFormEnable(true);
        request(what, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("tag", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("tag", "IllegalStateException: " + e);
                }
                int res_id;
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(what, jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(what, jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("错误");
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (!isNetworkConnected()) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                isOnclick = true;
                setSwipeRefreshFalse();
                // hiddLoading can run twice, after onFailed and here; the second call finds dialog
                // null and does nothing.
                hiddLoading();
            }
        });
        return mRequest;
    }


    /**
     * 多张图片上传
     *
     * @param files    图片
     * @param listener
     */
    public void updateFields(List<File> files, OnDZHttpListener listener) {
        // Sends every file under the same field img, named by position, so three files go up as
        // 0.jpg, 1.jpg and 2.jpg; no token is added and no dialog is opened here.
        isOnclick = false;
        Request<String> mRequest;
        String mRequestAddress = BASE_URL + "SysUser/updateImg";
        mRequest = NoHttp.createStringRequest(mRequestAddress, RequestMethod.POST);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            mRequest.add("img", new FileBinary(file, i + ".jpg"));
        }
        // Reply handling matches requestGet: codes other than 0, 1001 and 101 become a toast,
        // never a listener call.
        request(1, mRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                    return;
                }
                JsonObject jsonObject = new JsonObject();
                try {
                    jsonObject = new JsonParser().parse(response.get()).getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    LogE("tag", "JsonSyntaxException: " + e);
                    LogI("服务器返回数据错误" + response);
                } catch (IllegalStateException e) {
                    LogE("tag", "IllegalStateException: " + e);
                }
                int res_id;
                if (jsonObject.get("res") == null) {
                    res_id = 1001;
                } else {
                    res_id = jsonObject.get("res").getAsInt();
                }
                if (0 == res_id) {
                    listener.onSucceed(jsonObject);
                } else if (1001 == res_id) {
                    if (jsonObject.size() > 0) {
                        listener.onSucceed(jsonObject);
                    } else {
                        showToast("服务器出错，请稍后重试");
                    }
                } else if (res_id == 101) {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("您的账号已在其他设备登录，请重新登录");
                    }
                    CleanUtils.cleanInternalCache();
                    AgentWebConfig.clearDiskCache(BaseActivity.this);
                    UserBean.getInstance().clear();
                    UserBean.getInstance().saveToLocal(BaseActivity.this);
                    startActivityForResult(new Intent(BaseActivity.this, LoginHomeActivity.class), 100);
                } else {
                    if (jsonObject.get("msg") != null) {
                        String msg = jsonObject.get("msg").getAsString();
                        showToast(msg);
                    } else {
                        showToast("错误");
                    }
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (!isNetworkConnected()) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                isOnclick = true;
                setSwipeRefreshFalse();
                hiddLoading();
            }
        });
    }


    /**
     * 在销毁的时候停止请求
     */
    @Override
    protected void onDestroy() {
        // Requests still queued or running are cancelled by their shared sign before the activity
        // is torn down.
        CallServer.getInstance().cancelBySign(cancelObject);
        super.onDestroy();
    }


    /**
     * --------------------------------------------------------
     * -------------------------打印方法-----------------------
     * --------------------------------------------------------
     */
    public void LogI(String msg) {
    }

    public void LogI(String tag, String msg) {
    }

    public void LogD(String msg) {
    }

    public void LogD(String tag, String msg) {
    }

    public void LogE(String msg) {
    }

    public void LogE(String tag, String msg) {
    }

    public void LogW(String msg) {
    }

    public void LogW(String tag, String msg) {
    }

    /**
     * --------------------------------------------------------
     * -------------------------toast------------------------
     * --------------------------------------------------------
     */
    public void showToast(String msg) {
        // Every user-facing message from the request callbacks goes through this short toast.
        ToastUtils.showShort(msg);
    }

    /**
     * --------------------------------------------------------
     * -------------------------灰色弹窗-----------------------
     * --------------------------------------------------------
     */
    public void showLoading() {
        showLoading("正在加载...");
    }

    /**
     * If building or showing the dialog throws, the error is swallowed and the previous dialog
     * value stays in place.
     */
    public void showLoading(String title) {
        try {
            dialog = DialogUtils.showLoadingDialog(this, title);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses and forgets the dialog; calling it again, or with nothing shown, does nothing.
     */
    public void hiddLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 是否登录了
     */
    public boolean isLogin() {
        // Reads the login flag of the shared UserBean, which the 101 handling clears.
        return UserBean.getInstance().loginOk;
    }

    /**
     * token
     */
    public String getToken() {
        // Added to requests only while isLogin is true.
        return UserBean.getInstance().token;
    }


    /**
     * --------------------------------------------------------
     * -------------------------图片加载-----------------------
     * --------------------------------------------------------
     */
    public void imageLoadUrl(ImageView img, String url) {
        // An image path without an http or https address gets the base-address prefix.
        if (!url.startsWith("http")) {
            url = BASE_URL + url;
        }
        // Glide ties the load to this activity's lifecycle.
        Glide.with(this).load(url).into(img);
    }

    /**
     * --------------------------------------------------------
     * -------------------------标题栏相关方法-----------------------
     * --------------------------------------------------------
     */

    public void setTitle(String title) {
        // Only layouts with the action_bar_title view are changed, and setting a title also wires
        // the back button.
        TextView tv = findViewById(R.id.action_bar_title);
        if (tv != null) {
            tv.setText(title);
        }
        setBackLister();
    }


    public void setTitleVisible(boolean visibility) {
        // GONE is used, so a hidden bar takes no space in the layout.
        RelativeLayout rl = findViewById(R.id.include_title_two_right_image_ll);
        if (rl != null) {
            rl.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackground(@ColorInt int color) {
        RelativeLayout rl = findViewById(R.id.include_title_two_right_image_ll);
        if (rl != null) {
            rl.setBackgroundColor(color);
        }
        // Like setTitle, this also wires the back button, so either call alone is enough to make
        // it close the screen.
        setBackLister();
    }

    public void setTextColor(@ColorInt int color) {
        TextView tv = findViewById(R.id.action_bar_title);
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    public void setBackVisibility(boolean visibility) {
        ImageView iv = findViewById(R.id.bar_back);
        if (iv != null) {
            iv.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 开启 下拉刷新
     */
    protected void setSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.base_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh reruns initData; setSwipeRefreshFalse, called in request onFinish
            // callbacks, stops the spinner afterwards.
            swipeRefreshLayout.setOnRefreshListener(this::initData);
        }
    }

    protected void setSwipeRefreshFalse() {
        SwipeRefreshLayout sr = findViewById(R.id.base_swipe_refresh_layout);
        if (sr != null) {
            // Only a running spinner is stopped, so calling this on a screen that is not
            // refreshing changes nothing.
            if (sr.isRefreshing()) {
                sr.setRefreshing(false);
            }
        }
    }

    /**
     * The back button closes the keyboard first if isSoftShowing judges it open, then finishes the
     * activity.
     */
    public void setBackLister() {
        ImageView bar_back = findViewById(R.id.bar_back);
        if (bar_back != null) {//基类的toolbar里才有
            bar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoftShowing()) {
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard state, which is why it is only called
                        // when the keyboard is judged open.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    finish();
                }
            });
        }
    }


    /**
     * Applies fitsSystemWindows to the base_layout view when the layout has one.
     */
    public void setFitSystemWindow() {
        ViewGroup base_layout = findViewById(R.id.base_layout);
        if (base_layout != null) {
            base_layout.setFitsSystemWindows(true);
        }
    }

    public void setFitSystemWindow(View v) {

        if (v != null) {
            v.setFitsSystemWindows(true);
        }
    }

    public View getEmptyView(ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached; the caller must add
        // it.
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty_view, parent, false);
        return emptyView;
    }

    /**
     * 获取加载动画
     */
    public View getLoadingLayout() {
        View window = getWindow().getDecorView();
        // The decor view is passed only so the root gets layout params; the view is not attached
        // to it.
        return getLayoutInflater().inflate(R.layout.dialog_loading_layout, (ViewGroup) window, false);
    }


    /**
     * 点击图片
     *
     * @param activity
     * @param max      最大选择数量
     */
    public void chooseImg(AppCompatActivity activity, int max) {
        // Opens the gallery with the camera allowed. Results return to the given activity's
        // onActivityResult with request code 188, which that activity must check.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)//是否可以点击拍照
                .maxSelectNum(max)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .compress(true)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188);
        //回调onActivityResult code
        //回调方法在 if(requestCode == PictureConfig.CHOOSE_REQUEST) 中
        //  或者 onActivityResult
    }

    public void chooseImg(AppCompatActivity activity) {
        // Allows exactly one image.
        chooseImg(activity, 1);
    }

    /**
     * 点击视频
     *
     * @param activity
     */
    public void chooseVideo(AppCompatActivity activity) {
        // Results arrive with request code 909; 5 * 1024 is 5120, in the same unit as the 100 used
        // for images.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .isCamera(true)//是否可以点击拍照
                .maxSelectNum(1)
                .minSelectNum(1)
                .compress(true)
                .minimumCompressSize(5 * 1024)
                .forResult(909);
        //回调 onActivityResult
    }


    /**
     * Compares the bottom of the visible window area, less the navigation bar height, with two
     * thirds of the decor view height. For example, a 1920 px decor view gives a limit of 1280, so
     * a visible bottom of 1100 with no navigation bar returns true.
     */
    public boolean isSoftShowing() {
        //获取当前屏幕的尺寸
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的底部
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //若 可见区域底部 - 虚拟按键高度 < 屏幕高度的2/3时，则判定键盘弹出
        return screenHeight * 2 / 3 > rect.bottom - getSoftButtonsBarHeight();
    }

    /**
     * Takes the difference between the real display height and the usable height as the navigation
     * bar. For example, 2160 real and 2040 usable gives 120, while equal heights give 0.
     */
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
        {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    /**
     * 判断是否有网络连接
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 判断当前网络是否可用
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * True while no request helper is between its start and onFinish, subject to the overlap rule
     * on the isOnclick field.
     */
    public boolean isOnclick() {
        return isOnclick;
    }

    /**
     * Lets a subclass block or release taps itself; the next request start or finish overwrites
     * the value.
     */
    public void setOnclick(boolean onclick) {
        isOnclick = onclick;
    }
}

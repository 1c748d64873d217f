/*
 * Base class for the app's fragments: it builds each screen's view from a layout id or a ready
 * View, runs the subclass's initView and initData once, and calls lazyLoad the first time the
 * fragment is both visible and has its view. It also sends POST and GET requests to BASE_URL and
 * sorts the JSON replies by their "res" code. Every request is tagged with one per-fragment sign
 * object, which onDestroyView uses to cancel the fragment's pending requests. The rest are shared
 * helpers for the title bar, image loading, list setup, picking images and configuring AgentWeb
 * pages, plus Map/List to Gson conversion.
 */
package com.quavitix.jubajia.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.http.CallServer;
import com.quavitix.jubajia.ui.MainActivity;
import com.quavitix.jubajia.ui.login.LoginHomeActivity;
import com.quavitix.jubajia.ui.web.MJavascriptInterface;
import com.quavitix.jubajia.utils.DialogUtils;
import com.quavitix.jubajia.utils.DisplayUtils;
import com.quavitix.jubajia.utils.GlideImageLoad;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.SimpleImmersionFragment;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;
import java.util.Map;

/**
 * Subclasses provide getContentLayout, initView and initData, and may override lazyLoad and
 * initBundleData. Lifecycle callbacks are forwarded to the optional mListener after the superclass
 * call (before it in onCreateView), so a listener sees each stage in the usual fragment order.
 */
public abstract class BaseFragment extends SimpleImmersionFragment {

    /** The API base address; the system property jubajia.api replaces it. */
    public static final String BASE_URL = System.getProperty("jubajia.api", "https://api-host.example/app/");
    private Unbinder unbinder;
    protected View mContentView;
    protected Gson mGson;
    /**
     * A single sign object for this fragment instance; request() stamps it on each request so that
     * cancelBySign in onDestroyView targets only this fragment's requests.
     */
    private Object cancelObject = new Object();
    public LifeCycleListener mListener;
    /**
     * Holds the loading dialog last opened by showLoading; hiddLoading clears it to null, and
     * requestGet only opens a new one when this is null or not showing.
     */
    private Dialog dialog = null;
    /**
     * The three flags below gate loadData; isDataInitiated is never reset, so lazyLoad runs at
     * most once per fragment instance.
     */
    protected boolean isVisibleToUser;
    protected boolean isViewInitiated;
    protected boolean isDataInitiated;
    protected AppCompatActivity mActivity;
    protected GlideImageLoad mGlideImageLoad;

    /**
     * Time of the last back press counted for double-back exit in setAgentWebData; 0 at start, so
     * the first press is always more than 2500 ms later and only shows the hint.
     */
    public long mPressedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached here for finish(); it is taken in onCreate, so it stays null
        // for code that runs before then.
        mActivity = (AppCompatActivity) getActivity();
        mGlideImageLoad = new GlideImageLoad(getActivity());
        if (mListener != null) {
            mListener.onCreate(savedInstanceState);
        }
        mGson = new Gson();
        // initBundleData runs after mGson and mGlideImageLoad exist, so overrides can use them.
        initBundleData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mListener != null) {
            mListener.onCreateView(inflater, container, savedInstanceState);
        }
        // A View returned by getContentLayout may already sit in a parent, for example when it is
        // reused on a later onCreateView; it is detached first because a View can have only one
        // parent.
        mContentView = createContentView(container);
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // ButterKnife binds against the freshly created view each time; onDestroyView releases the
        // binding through unbinder.
        unbinder = ButterKnife.bind(this, mContentView);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mListener != null) {
            mListener.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isViewInitiated is never cleared, so initView and initData run only for the first view
        // of this instance; a view recreated later only gets rebound by ButterKnife.
        if (!isViewInitiated) {
            initView(view);
            initData();
        }
        isViewInitiated = true;
        // Covers the case where the visible hint arrived before the view existed, as a ViewPager
        // can send it early; loadData then fires here instead.
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The reverse order: when the view already exists, becoming visible triggers lazyLoad
        // here. Both paths call loadData so the order of the two events does not matter.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null) {
            mListener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListener != null) {
            mListener.onStop();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onDetach();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding comes before the listener and the cleanup below, so views injected by
        // ButterKnife are released before the fragment's requests are cancelled.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (mListener != null) {
            mListener.onDestroyView();
        }
        //视图销毁时清除缓存
        AgentWebConfig.clearDiskCache(getActivity());
        //视图销毁时，取消本页面发出的请求
        CallServer.getInstance().cancelBySign(cancelObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener != null) {
            mListener.onDestroy();
        }
    }

    @Override
    public void initImmersionBar() {
        // The dark status-bar font with 0.2 alpha is only requested on devices that report support
        // for it.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            immersionBar.statusBarDarkFont(true, 0.2f);
        }
        immersionBar.init();
        // The title bar is looked up in the activity's view tree, not mContentView, and only
        // padded for the status bar if that id exists there.
        View view = getActivity().findViewById(R.id.include_title_two_right_image_ll);
        if (view != null) {
            ImmersionBar.setTitleBar(getActivity(), view);
        }
    }

    public void fitsLayoutOverlap(View view) {
        ImmersionBar.setTitleBar(getActivity(), view);
    }

    public final void startActivity(Class<?> to) {
        startActivity(to, null);
    }

    public final void startActivityForResult(Class<?> to, int requestCode) {
        startActivityForResult(to, null, requestCode);
    }

    /**
     * A null bundle simply starts the activity with no extras; the same rule holds for
     * startActivity(Class, Bundle).
     */
    public final void startActivityForResult(Class<?> to, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getActivity(), to);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public final void startActivity(Class<?> to, Bundle bundle) {
        Intent intent = new Intent(getActivity(), to);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    protected abstract Object getContentLayout();

    protected abstract void initView(View view);

    protected void lazyLoad() {
    }

    protected abstract void initData();

    protected void initBundleData(Bundle savedInstanceState) {
    }

    public void setOnLifeCycleListener(LifeCycleListener listener) {
        this.mListener = listener;
    }

    public Request<String> request(final String url, Map<String, Object> json, final OnDZHttpListener listener) {
        return request(url, json, listener, true);
    }

    /**
     * Builds a POST to BASE_URL + url and adds the user token first when logged in, then the
     * caller's map. When solveFail is false, business errors go to listener.onFailed; when it is
     * true, they only show a toast. No loading dialog is opened here, yet each reply closes any
     * open one.
     */
    public Request<String> request(final String url, Map<String, Object> json, final OnDZHttpListener listener, boolean solveFail) {
        final Request<String> request = NoHttp.createStringRequest(BASE_URL + url, RequestMethod.POST);
        if (isLogin()) {
            request.add("token", getToken());
        }
        if (json != null) {
            request.add(json);
        }
        request(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                LogI("tag", "response" + response.get());
                // An HTTP status of 400 or above only reaches LogI, whose body is empty, so the
                // listener gets no callback at all.
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                } else {
                    // json starts empty so a failed parse still leaves a usable object. Example: a
                    // body that is a JSON array makes getAsJsonObject throw IllegalStateException;
                    // json stays empty, res becomes 1001 and size is 0, so the server-error toast
                    // is shown.
                    JsonObject json = new JsonObject();
                    try {
                        json = new JsonParser().parse(response.get()).getAsJsonObject();
                    } catch (JsonSyntaxException e) {
                        LogE("tag", "JsonSyntaxException: " + e);
                        LogI("服务器返回数据错误" + response);
                    } catch (IllegalStateException e) {
                        LogE("tag", "IllegalStateException: " + e);
                    }
                    int res;
                    // A reply with no "res" field is treated as code 1001. If it still has fields,
                    // for example {"list":[]}, it goes to onSucceed.
                    if (json.get("res") == null) {
                        res = 1001;
                    } else {
                        res = json.get("res").getAsInt();
                    }

                    if (res == 0) {
                        listener.onSucceed(json);
                    } else if (res == 1001) {
                        if (json.size() > 0) {
                            listener.onSucceed(json);
                        } else {
                            showToast("服务器出错，请稍后重试");
                        }
                    } else if (res == 101) { //用户已在别的手机登录
                        if (json.get("msg") != null) {
                            String msg = json.get("msg").getAsString();
                            showToast(msg);
                        } else {
                            showToast("您的账号已在其他设备登录，请重新登录");
                        }

                        //清除本地缓存
                        CleanUtils.cleanInternalCache();
                        AgentWebConfig.clearDiskCache(getActivity());
                        //重置用户信息保存
                        UserBean.getInstance().clear();
                        UserBean.getInstance().saveToLocal(getActivity());

                        startActivityForResult(new Intent(getActivity(), LoginHomeActivity.class), 100);
                    } else {
                        // Any other code: the caller handles it through onFailed only when
                        // solveFail is false; otherwise msg, or a fixed fallback text, is shown as
                        // a toast.
                        if (!solveFail) {
                            listener.onFailed(json);
                        } else {
                            if (json.get("msg") != null) {
                                String msg = json.get("msg").getAsString();
                                showToast(msg);
                            } else {
                                showToast("错误");
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A transport failure chooses its toast by connectivity: with no available network
                // it asks the user to check the network, otherwise it reports server maintenance.
                // The caller's listener is not notified.
                if (!isNetworkConnected(ActivityUtils.getTopActivity())) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                // onFinish follows both success and failure, so a pull-to-refresh spinner started
                // by setSwipeRefresh always stops when the request ends.
                setSwipeRefreshFalse();
            }
        });
        return request;
    }

    /**
     * GET counterpart of request(): the map becomes query parameters, no token is added, and a
     * loading dialog is opened unless one is already showing. Reply codes follow the POST rules
     * with solveFail fixed to true, so non-zero codes other than 1001 and 101 only show a toast.
     */
    public Request<String> requestGet(final String url, Map<String, Object> json, final OnDZHttpListener listener) {
        final Request<String> request = NoHttp.createStringRequest(BASE_URL + url, RequestMethod.GET);
        if (json != null) {
            request.add(json);
        }
        if (dialog == null || !dialog.isShowing()) {
            showLoading();
        }
        request(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                hiddLoading();
                int responseCode = response.getHeaders().getResponseCode();
                if (responseCode >= 400) {
                    LogI("tag", "返回格式错误，错误代码：" + responseCode);
                } else {
                    JsonObject json = new JsonObject();
                    try {
                        json = new JsonParser().parse(response.get()).getAsJsonObject();
                    } catch (JsonSyntaxException e) {
                        LogE("tag", "JsonSyntaxException: " + e);
                        LogI("服务器返回数据错误" + response);
                    } catch (IllegalStateException e) {
                        LogE("tag", "IllegalStateException: " + e);
                    }
                    int res;
                    if (json.get("res") == null) {
                        res = 1001;
                    } else {
                        res = json.get("res").getAsInt();
                    }

                    if (res == 0) {
                        listener.onSucceed(json);
                    } else if (res == 1001) {
                        if (json.size() > 0) {
                            listener.onSucceed(json);
                        } else {
                            showToast("服务器出错，请稍后重试");
                        }
                    } else if (res == 101) { //用户已在别的手机登录
                        if (json.get("msg") != null) {
                            String msg = json.get("msg").getAsString();
                            showToast(msg);
                        } else {
                            showToast("您的账号已在其他设备登录，请重新登录");
                        }

                        //清除本地缓存
                        CleanUtils.cleanInternalCache();
                        AgentWebConfig.clearDiskCache(getActivity());
                        //重置用户信息保存
                        UserBean.getInstance().clear();
                        UserBean.getInstance().saveToLocal(getActivity());

                        startActivityForResult(new Intent(getActivity(), LoginHomeActivity.class), 100);
                    } else {
                        if (json.get("msg") != null) {
                            String msg = json.get("msg").getAsString();
                            showToast(msg);
                        } else {
                            showToast("错误");
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (!isNetworkConnected(ActivityUtils.getTopActivity())) {
                    showToast("网络异常，请检查网络");
                } else {
                    showToast("服务器维护中，请稍后重试");
                }
                hiddLoading();
            }

            @Override
            public void onFinish(int what) {
                setSwipeRefreshFalse();
            }
        });
        return request;
    }

    /**
     * 将请求加入队列，并标记为本页面的请求以便销毁时取消
     */
    public <T> void request(int what, Request<T> request, OnResponseListener<T> responseListener) {
        // All requests use what = 1, so response listeners cannot tell them apart by that value.
        request.setCancelSign(cancelObject);
        CallServer.getInstance().add(what, request, responseListener);
    }

    public void showToast(String text) {
        ToastUtils.showShort(text);
    }

    public void showLoading() {
        showLoading("正在加载...");
    }

    /**
     * Any exception from building the dialog is swallowed; in that case dialog keeps its previous
     * value.
     */
    public void showLoading(String text) {
        try {
            dialog = DialogUtils.showLoadingDialog(getActivity(), text);
        } catch (Exception e) {

        }
    }

    public void hiddLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The LogD, LogI, LogE and LogW overloads have empty bodies, so the calls to them in this
     * class produce no output.
     */
    public void LogD(String text) {
    }

    public void LogD(String tag, String text) {
    }

    public void LogI(String text) {
    }

    public void LogI(String tag, String text) {
    }

    public void LogE(String text) {
    }

    public void LogE(String tag, String text) {
    }

    public void LogW(String text) {
    }

    public void LogW(String tag, String text) {
    }

    public boolean isLogin() {
        // Both values come from the UserBean singleton; request() adds the token only when loginOk
        // is true.
        return UserBean.getInstance().loginOk;
    }

    public String getToken() {
        return UserBean.getInstance().token;
    }

    /**
     * 显示图片会自动判断是否填写域名
     *
     * @param imageView
     * @param url
     */
    public void imageLoadUrl(ImageView imageView, String url) {
        // url must not be null. Any value starting with "http" counts as absolute; otherwise it is
        // appended to BASE_URL, so with the default base "img/a.png" becomes the base followed by
        // "img/a.png". The same rule applies to the two loaders below.
        String u = url;
        if (!u.startsWith("http")) {
            u = BASE_URL + url;
        }
        Glide.with(this)
                .load(u)
                .into(imageView);
    }

    /**
     * 显示图片会自动判断是否填写域名
     *
     * @param imageView
     * @param url
     */
    public void imageCircularLoadUrl(ImageView imageView, String url) {
        String u = url;
        if (!u.startsWith("http")) {
            u = BASE_URL + url;
        }
        Glide.with(this)
                .load(u)
                .apply(new RequestOptions().circleCrop()) // 圆形裁剪
                .into(imageView);
    }

    /**
     * 显示图片会自动判断是否填写域名
     *
     * @param imageView
     * @param url
     */
    public void imageFilletLoadUrl(ImageView imageView, String url, int radius) {
        String u = url;
        if (!u.startsWith("http")) {
            u = BASE_URL + url;
        }
        Glide.with(this)
                .load(u)
                .apply(new RequestOptions().transform(new RoundedCorners(DisplayUtils.dp2px(getActivity(), radius))))
                .into(imageView);
    }

    /**
     * The title is set only if the content view has action_bar_title; the back button is wired on
     * every call, including each page title that mWebChromeClient reports.
     */
    public void setTitle(String str) {
        TextView textView = mContentView.findViewById(R.id.action_bar_title);
        if (textView != null) {
            textView.setText(str);
        }
        setBackLister();
    }

    public void setBackground(int color) {
        RelativeLayout relativeLayout = mContentView.findViewById(R.id.include_title_two_right_image_ll);
        if (relativeLayout != null) {
            relativeLayout.setBackgroundColor(color);
        }
    }

    public void setBackgroundAlpha(int alpha) {
        RelativeLayout relativeLayout = mContentView.findViewById(R.id.include_title_two_right_image_ll);
        if (relativeLayout != null) {
            // mutate() gives this view its own copy of the drawable state, so the alpha (0 to 255)
            // does not change other views that share the same background resource.
            relativeLayout.getBackground().mutate().setAlpha(alpha);
        }
    }

    public void setTextColor(int color) {
        TextView textView = mContentView.findViewById(R.id.action_bar_title);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setBackVisibility(boolean show) {
        // Hiding uses GONE, so the back icon also gives up its layout space.
        ImageView imageView = mContentView.findViewById(R.id.bar_back);
        if (imageView != null) {
            imageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackLister() {
        ImageView imageView = mContentView.findViewById(R.id.bar_back);
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    //设置刷新
    protected void setSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = mContentView.findViewById(R.id.base_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // A pull gesture reruns initData; the spinner is stopped again by setSwipeRefreshFalse
            // when a request finishes.
            swipeRefreshLayout.setOnRefreshListener(() -> initData());
        }
    }

    //关闭刷新
    protected void setSwipeRefreshFalse() {
        SwipeRefreshLayout swipeRefreshLayout = mContentView.findViewById(R.id.base_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Both checks make this a no-op on screens without base_swipe_refresh_layout or when
            // no refresh is running.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    //主DecorView添加fitSystemWindow属性
    public void setFitSystemWindow() {
        getActivity().getWindow().getDecorView().setFitsSystemWindows(true);
    }

    //初始化recyclerView和adapter
    public void initAdapter(BaseQuickAdapter adapter) {
        // Defaults to a vertical LinearLayoutManager.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        initAdapter(manager, adapter);
    }

    //初始化recyclerView和adapter
    public void initAdapter(RecyclerView.LayoutManager manager, BaseQuickAdapter adapter) {
        // Nothing happens unless the content view holds a RecyclerView with id base_recycler_view;
        // the adapter then also gets the shared empty view.
        View view = mContentView.findViewById(R.id.base_recycler_view);
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            //给适配器设置一个空白时的View
            adapter.setEmptyView(getEmptyView(recyclerView));
        }
    }

    //给RecyclerView设置空View
    public View getEmptyView(ViewGroup recyclerView) {
        // Inflated with the RecyclerView as parent but not attached, so its layout params fit the
        // list while the adapter decides where it goes.
        return getLayoutInflater().inflate(R.layout.item_empty_view, recyclerView, false);
    }

    /**
     * 选择图片
     */
    public void chooseImg() {
        // Opens the gallery with the camera option for exactly one image; images over 100 KB are
        // compressed. The result comes back with request code 188, which onActivityResult must
        // match.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)// 是否显示拍照按钮   true or false
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .compress(true)// 是否压缩 true or false
                .minimumCompressSize(100)// 图片大于多少kb时就压缩
                .forResult(188);
    }

    private View createContentView(ViewGroup parent) {
        // Accepts either a ready View or a layout id as Integer; any other value, or null, ends in
        // IllegalArgumentException.
        Object contentObj = getContentLayout();
        View contentView = null;
        if (contentObj instanceof View) {
            contentView = (View) contentObj;
        } else if (contentObj instanceof Integer) {
            contentView = getLayoutInflater().inflate(((Integer) contentObj), parent, false);
        }
        if (contentView == null) {
            throw new IllegalArgumentException("getContentLayout must View or LayoutId");
        }
        return contentView;
    }

    private void loadData() {
        // lazyLoad needs all three conditions together and then sets isDataInitiated, so later
        // visibility changes do not reload.
        if (isVisibleToUser && isViewInitiated && !isDataInitiated) {
            isDataInitiated = true;
            lazyLoad();
        }
    }

    public boolean isNetworkConnected(Context context) {
        // Returns false when the service or the active network info is missing, and otherwise
        // reports isAvailable.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = null;
        if (mConnectivityManager != null) {
            mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        }
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Converts a map to a Gson object recursively. Null values become empty strings, while values
     * that are not String, Number, Map or List (a Boolean, for example) are dropped. Example:
     * {"a":null,"b":2,"c":true} gives {"a":"","b":2}.
     */
    public JsonObject getJson(Map<String, Object> map) {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, Object> mEntry : map.entrySet()) {
            String key = mEntry.getKey();
            Object value = mEntry.getValue();

            if (value == null) {
                value = "";
            }

            if (value instanceof String) {
                jsonObject.addProperty(key, (String) value);
            } else if (value instanceof Number) {
                jsonObject.addProperty(key, (Number) value);
            } else if (value instanceof Map) {
                jsonObject.add(key, getJson((Map) value));
            } else if (value instanceof List) {
                jsonObject.add(key, getJson((List) value));
            }
        }
        return jsonObject;
    }

    /**
     * List counterpart: null elements are not turned into "" here but skipped with other
     * unsupported types, so [1,null,"x"] gives [1,"x"].
     */
    public JsonArray getJson(List list) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Object value = list.get(i);
            if (value instanceof String) {
                array.add((String) value);
            } else if (value instanceof Number) {
                array.add((Number) value);
            } else if (value instanceof Map) {
                array.add(getJson((Map) value));
            } else if (value instanceof List) {
                array.add(getJson((List) value));
            }
        }
        return array;
    }

    /**
     * 初始化AgentWeb
     *
     * @param fragment
     * @param webContainer
     * @param url
     * @return
     */
    protected AgentWeb initAgentWeb(Fragment fragment,
                                    ViewGroup webContainer, String url) {
        // The settings below load without cache, but setAgentWebData later sets
        // LOAD_CACHE_ELSE_NETWORK, so whichever runs last decides the cache mode.
        AgentWeb agentweb = AgentWeb.with(fragment)//
                .setAgentWebParent(webContainer, -1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ColorUtils.getColor(R.color.color_00), 0)// 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)// 不允许打开其他应用
                .interceptUnkownUrl() //劫持scheme
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setAgentWebWebSettings(new AbsAgentWebSettings() {//配置属性,不使用缓存
                    @Override
                    public IAgentWebSettings toSetting(WebView webView) {
                        IAgentWebSettings iAgentWebSettings = super.toSetting(webView);
                        iAgentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        return iAgentWebSettings;
                    }

                    // Left empty, so AgentWeb's own support binding does not run for these
                    // settings.
                    @Override
                    protected void bindAgentWebSupport(AgentWeb agentWeb) {

                    }
                })
                .createAgentWeb()//
                .ready()
                .go(url);
        return agentweb;
    }

    /**
     * 设置AgentWeb加载内容的行为
     *
     * @param agentweb
     */
    protected void setAgentWebData(AgentWeb agentweb) {
        //设置 Web 调试模式
        AgentWebConfig.debug();
        //overScrollMode设置 View.OVER_SCROLL_NEVER；
        agentweb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        //webView初始配置
        agentweb.getWebCreator().getWebView().getSettings().setJavaScriptEnabled(true);
        agentweb.getWebCreator().getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        agentweb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentweb.getWebCreator().getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        agentweb.getWebCreator().getWebView().getSettings().setLoadsImagesAutomatically(true);
        agentweb.getWebCreator().getWebView().getSettings().setNeedInitialFocus(true);
        agentweb.getWebCreator().getWebView().getSettings().setUseWideViewPort(true);
        agentweb.getWebCreator().getWebView().getSettings().setLoadWithOverviewMode(true);
        agentweb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
        agentweb.getWebCreator().getWebView().getSettings().setBuiltInZoomControls(true);//显示放大缩小
        agentweb.getWebCreator().getWebView().getSettings().setSupportZoom(true);//可以缩放
        // File access stays on for file URLs, but on API 16 and up scripts in file pages may not
        // read other files or other origins.
        agentweb.getWebCreator().getWebView().getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            agentweb.getWebCreator().getWebView().getSettings().setAllowFileAccessFromFileURLs(false);
            agentweb.getWebCreator().getWebView().getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        agentweb.getWebCreator().getWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is handled, and it returns true so the
                // WebView does not go back in its history. On MainActivity two presses within 2500
                // ms close every activity; for example presses at 10000 and 11500 ms exit, while a
                // second press at 13000 ms only shows the hint again. Elsewhere back finishes the
                // host activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        if (ActivityUtils.getTopActivity().getClass() == MainActivity.class) {
                            long mNowTime = System.currentTimeMillis();
                            if ((mNowTime - mPressedTime) > 2500) {
                                showToast(getString(R.string.press_again_end_program_tip));
                                mPressedTime = mNowTime;
                            } else {
                                ActivityUtils.finishAllActivities();
                            }
                        } else {
                            if(getActivity()!=null) {
                                getActivity().finish();
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        //和js交互
        agentweb.getJsInterfaceHolder().addJavaObject("android", new MJavascriptInterface(agentweb, getActivity()));
    }

    /**
     * 设置WebViewClient
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any TLS certificate error cancels the load, so such a page ends on the error view
            // instead of loading.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to AgentWeb's client, which applies the interception and DISALLOW rules set
            // in initAgentWeb.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i("Info", "BaseWebActivity onReceivedError");
            super.onReceivedError(view, request, error);
        }
    };

    /**
     * 监听Web传过来的标题
     */
    protected WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Copies each page title into the fragment's title bar through setTitle.
            setTitle(title);
        }
    };

}

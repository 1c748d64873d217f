/*
 * Starts the app's shared services at process start and holds app-wide state in static fields.
 * onCreate restores the saved user and sets up NoHttp, one-key login, AutoSize, the WeChat API,
 * Baidu location and RongIM, in that order. It then connects to RongIM when a login was saved.
 * Timed history-clearing jobs are loaded from SharedPreferences under "clearHistory" and worked
 * off by a Runnable that reposts itself on a shared Handler. The WeChat share and pay helpers use
 * the api handle created in regToWx, so they rely on onCreate having run first.
 */
package com.quavitix.jubajia.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.ClearHistoryBean;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.news.NewsActivity;
import com.quavitix.jubajia.ui.video.MyFileNameGenerator;
import com.quavitix.jubajia.utils.BitmapUtils;
import com.quavitix.jubajia.utils.SampleExtensionModule;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

public class BaseApplication extends Application {
    /**
     * Set in the constructor, so getInstance returns null until Android has constructed the
     * Application object.
     */
    private static BaseApplication mApplicationContext;
    /**
     * Created in regToWx during onCreate; WXTextShare, WXImageShare, WXUrlShare and wecatPay
     * dereference it without a null check.
     */
    public static IWXAPI api;
    /**
     * Built in initLocation; the listener stops it after the first location result, so each start
     * yields one fix attempt.
     */
    public static LocationClient mLocationClient;
    private static int rongType = 1;
    /**
     * Built lazily by getProxy on first use and then reused for the life of this instance.
     */
    private HttpProxyCacheServer proxy;
    private static Gson mGson = new Gson();
    /**
     * Pending jobs, each with a conversation type, target id and due time in milliseconds; after
     * each successful removal the list is written back to SharedPreferences as JSON.
     */
    public static List<ClearHistoryBean> sClearHistoryBeanList;
    /**
     * A no-argument Handler binds to the looper of the thread that loads this class; the clearing
     * Runnable and all its reposts run there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Last GPS or network fix; stays null until one arrives and is not cleared by later failures.
     */
    private static BDLocation sBDLocation;
    private static boolean getLocationSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the login check below, which reads loginOk and ry_token from the
        // restored user.
        UserBean.getInstance().readLocal(this);
        // Both timeouts are 300 * 1000 = 300,000 ms, i.e. five minutes.
        InitializationConfig config = InitializationConfig.newBuilder(this)
                // 连接超时时间。
                .connectionTimeout(300 * 1000)
                // 服务器响应超时时间。
                .readTimeout(300 * 1000)
                // 配置网络执行器。
                .networkExecutor(new OkHttpNetworkExecutor())
                .build();

        NoHttp.initialize(config);

        Logger.setDebug(false);
        // Saved jobs are parsed and the clearing loop is queued at once; if the stored JSON parses
        // to null, the Runnable sees null, removes its callbacks and stops.
        if (SPUtils.getInstance().contains("clearHistory")) {
            sClearHistoryBeanList = mGson.fromJson(SPUtils.getInstance().getString("clearHistory"), new TypeToken<List<ClearHistoryBean>>() {
            }.getType());
            mHandler.post(clearHistoryRunnable);
        } else {
            sClearHistoryBeanList = new ArrayList<>();
        }
        // The init callback only logs the result code and text; startup does not wait for it.
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", (code, result) -> {
            Log.e("jubajia", "初始化： code==" + code + "   result==" + result);
        });

        initAutoSize();
        regToWx();
        initLocation();
        // RongIM must be initialised before connect and before the receive listener is set below.
        RongIM.init(this);
        if (UserBean.getInstance().loginOk) {
            connect(UserBean.getInstance().ry_token);
        }

        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);

    }

    /**
     * Replaces a null list with an empty one so callers can add entries directly; the caller gets
     * the live shared list, not a copy.
     */
    public static List<ClearHistoryBean> getClearHistoryBeanList() {
        if (sClearHistoryBeanList == null) {
            sClearHistoryBeanList = new ArrayList<>();
        }
        return sClearHistoryBeanList;
    }

    /**
     * Replaces the shared list and starts the clearing loop only when the new list has at least
     * one entry; null or empty lists leave the loop idle.
     */
    public static void setClearHistoryBeanList(List<ClearHistoryBean> clearHistoryBeanList) {
        BaseApplication.sClearHistoryBeanList = clearHistoryBeanList;
        if (BaseApplication.sClearHistoryBeanList != null && BaseApplication.sClearHistoryBeanList.size() != 0) {
            mHandler.post(clearHistoryRunnable);
        }
    }

    // 定时清理到期会话的历史消息，列表为空时停止
    final static Runnable clearHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            // With no jobs left, pending posts are removed and the loop ends until
            // setClearHistoryBeanList or onCreate posts it again.
            if (sClearHistoryBeanList == null || sClearHistoryBeanList.size() == 0) {
                mHandler.removeCallbacks(clearHistoryRunnable);
                return;
            }
            try {
                // One timestamp serves the due check for every entry in this pass.
                long currentTimeMillis = System.currentTimeMillis();
                // The size is read once per pass. The 5-second repost is tied to index size - 1:
                // it happens when the last entry is not yet due, or after the last entry's
                // conversation has been removed.
                int size = sClearHistoryBeanList.size();
                for (int i = 0; i < size; i++) {
                    ClearHistoryBean clearHistoryBean = sClearHistoryBeanList.get(i);
                    // An entry is due once the current time reaches its stored time; for example a
                    // job stored at 1,000 ms is processed on a pass at 1,200 ms.
                    if (currentTimeMillis >= clearHistoryBean.getCurrentTimeMillis()) {
                        Conversation.ConversationType conversationType = clearHistoryBean.getConversationType();
                        String targetId = clearHistoryBean.getTargetId();
                        int finalI = i;
                        // Cleanup is chained: clear the history, then remove the conversation,
                        // then drop the entry and save the list; both callbacks arrive after this
                        // loop has finished.
                        RongIMClient.getInstance().cleanHistoryMessages(conversationType, targetId, System.currentTimeMillis(), true, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                Log.i("tag", "onSuccess");
                                RongIM.getInstance().removeConversation(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        Log.i("tag", "onSuccess: " + aBoolean);
                                        // finalI and size are the values captured when this pass
                                        // ran, not the list's state when the callback fires.
                                        if (finalI == size - 1) {
                                            mHandler.postDelayed(clearHistoryRunnable, 5000);
                                        }
                                        // The entry is removed only after both server steps
                                        // succeed, so a failed job stays in the list and is
                                        // retried.
                                        sClearHistoryBeanList.remove(clearHistoryBean);
                                        // The list is serialised again in full, so the saved copy
                                        // matches the in-memory list after each removal.
                                        JsonElement element = JsonParser.parseString(mGson.toJson(sClearHistoryBeanList));
                                        SPUtils.getInstance().put("clearHistory", element.toString());
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        // A failed removal reposts the whole pass at once, without
                                        // the five-second delay.
                                        mHandler.post(clearHistoryRunnable);
                                    }
                                });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // A failed history clear also retries the whole pass immediately.
                                mHandler.post(clearHistoryRunnable);
                            }
                        });
                    } else {
                        // With three entries where only the first two are due, i = 2 lands here
                        // and schedules the next check five seconds later.
                        if (i == size - 1) {
                            mHandler.postDelayed(clearHistoryRunnable, 5000);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the pass, such as an index past the end of a shrunken list,
                // leads to a retry after five seconds.
                mHandler.postDelayed(clearHistoryRunnable, 5000);
            }
        }
    };

    public static BDLocation getsBDLocation() {
        return sBDLocation;
    }

    /**
     * False after a failed fix, and true after a network-type diagnostic even when no location was
     * stored.
     */
    public static boolean isGetLocationSuccess() {
        return getLocationSuccess;
    }

    public static int getRongType() {
        return rongType;
    }

    public static void setRongType(int rongType) {
        BaseApplication.rongType = rongType;
    }


    /**
     * Android creates the Application once per process, so this instance is the one getInstance
     * returns.
     */
    public BaseApplication() {
        mApplicationContext = this;
    }

    public static BaseApplication getInstance() {
        return mApplicationContext;
    }

    /**
     * Creates the API handle with signature checking enabled; the app id is registered only when
     * the refresh broadcast arrives, or inside wecatPay. The receiver is not unregistered here, so
     * it stays for the life of the process.
     */
    public void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //将应用的appId注册到微信
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("wechat", "1");
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // 5 * 60 * 1000 = 300,000 ms, a five-minute Wi-Fi cache timeout.
        option.setWifiCacheTimeOut(5 * 60 * 1000);// 可选，设置wifi缓存超时时间，单位是毫秒
        option.setIsNeedAddress(true);// 是否需要地址信息，如果开发者需要获得当前点的地址信息，此处必须为true
        mLocationClient.setLocOption(option);//mLocationClient为第一步初始化LocationClient的对象
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Only GPS and network results count as a fix; any other type clears the flag, and
                // the error toast is shown only to logged-in users.
                if (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                        && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation) {// 位置检测
                    if (!UserBean.getInstance().loginOk) {
                    } else
                        Toast.makeText(ActivityUtils.getTopActivity(), locationErrorMessage(bdLocation.getLocType()), Toast.LENGTH_LONG).show();
                    getLocationSuccess = false;

                } else {
                    sBDLocation = bdLocation;
                    getLocationSuccess = true;
                }
                // The client stops after every result, success or failure, so a new fix needs
                // another start call.
                mLocationClient.stop();
            }

            @Override
            public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
                // A diagnostic of another type clears the flag and stops the client. A
                // network-type diagnostic shows the text for diagnosticType and sets the flag. It
                // leaves sBDLocation as it was and does not stop the client.
                if (locType != BDLocation.TypeGpsLocation
                        && locType != BDLocation.TypeNetWorkLocation) {// 位置检测
                    if (!UserBean.getInstance().loginOk) {
                    } else
                        Toast.makeText(ActivityUtils.getTopActivity(), locationErrorMessage(diagnosticType), Toast.LENGTH_LONG).show();
                    getLocationSuccess = false;
                    mLocationClient.stop();
                } else {
                    if (locType == BDLocation.TypeNetWorkLocation) {
                        Toast.makeText(ActivityUtils.getTopActivity(), locationErrorMessage(diagnosticType), Toast.LENGTH_LONG).show();
                        getLocationSuccess = true;
                    }
                }
            }
        });
        // Starting the client triggers the callbacks above asynchronously.
        mLocationClient.start();
    }

    /**
     * Returns true only when the RongIM status equals CONNECTED; any other state, including
     * connecting, gives false.
     */
    public static boolean isOnline() {
        return RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    public void connect(String token) {
        // Connects only in the app's main process, whose name equals the package name; the app's
        // other processes skip the connection.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext()))) {
            /**
             * 建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.e("rong", "");
                }

                /**
                 * 连接融云成功
                 * @param userId 当前用户 id
                 */
                @Override
                public void onSuccess(String userId) {
                    Log.d("LoginActivity", "--onSuccess" + userId);
                    // The provider ignores targetId, refreshes the cache with the logged-in user's
                    // own nickname and avatar, and returns null.
                    RongIM.setUserInfoProvider(targetId -> {
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, UserBean.getInstance().nickname, Uri.parse(UserBean.getInstance().head_image)));
                        return null;
                    }, true);
                    // The default extension module is looked up so it can be swapped for
                    // SampleExtensionModule.
                    IExtensionModule defaultModule = null;
                    List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
                    for (IExtensionModule module : moduleList) {
                        if (module instanceof DefaultExtensionModule) {
                            defaultModule = module;
                            break;
                        }
                    }
                    // If no DefaultExtensionModule is registered, nothing changes and the custom
                    // module is not added either.
                    if (defaultModule != null) {
                        RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                        RongExtensionManager.getInstance().registerExtensionModule(new SampleExtensionModule());
                    }
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("rong", errorCode.getMessage());
                }
            });
        }
    }

    public void WXTextShare(String text, int scene) {
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id; scene is passed through
        // as given.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //发送场景，0为聊天界面，1为朋友圈，2为收藏
        req.scene = scene;
        api.sendReq(req);
    }

    public void WXImageShare(Bitmap bitmap, int scene) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is a 150 x 150 scaled copy, and the original is recycled right after, so
        // callers must not draw or reuse the bitmap they passed in.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);  // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Unlike WXImageShare, this does not recycle the caller's bitmap; it only scales a 150 x 150
     * thumbnail from it.
     */
    public void WXUrlShare(String url, String title, String description, Bitmap bitmap, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        req.scene = scene;

        // The request carries the saved WeChat open id of the current user.
        req.userOpenId = UserBean.getInstance().wx_openid;
        api.sendReq(req);
    }

    /**
     * Registers the app id again before paying. The six fields are read from the server's order
     * object, and a missing key makes get return null, so getAsString throws.
     */
    public void wecatPay(JsonObject object) {

        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = object.get("partnerid").getAsString();
        request.prepayId = object.get("prepayid").getAsString();
        request.packageValue = object.get("package").getAsString();
        request.nonceStr = object.get("noncestr").getAsString();
        request.timeStamp = object.get("timestamp").getAsString();
        request.sign = object.get("sign").getAsString();
        api.sendReq(request);
    }

    /**
     * Returns null if the package lookup fails.
     */
    public PackageInfo getLocalPackageInfo() {
        return this.getPackageInfo(this.getPackageName());
    }

    public PackageInfo getPackageInfo(String packageName) {
        PackageInfo info = null;
        PackageManager pm = this.getPackageManager();
        try {
            // Flag 0 asks for basic package data only.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    private void initAutoSize() {
        // Turns off AutoSize subunits.
        AutoSizeConfig.getInstance().getUnitsManager().setSupportSubunits(Subunits.NONE);
    }

    /**
     * Maps codes 1 to 9 to their messages, with 4 and 9 sharing one; any other value keeps the
     * generic positioning-failure text. Callers pass locType in one callback and diagnosticType in
     * the other.
     */
    private String locationErrorMessage(int result) {
        String errorType = getApplicationContext().getString(R.string.positioning_failure);
        switch (result) {
            case 1:
                errorType = getString(R.string.db_positioning_failure_1);
                break;
            case 2:
                errorType = getString(R.string.db_positioning_failure_2);
                break;
            case 3:
                errorType = getString(R.string.db_positioning_failure_3);
                break;
            case 4:
            case 9:
                errorType = getString(R.string.db_positioning_failure_4);
                break;
            case 5:
                errorType = getString(R.string.db_positioning_failure_5);
                break;
            case 6:
                errorType = getString(R.string.db_positioning_failure_6);
                break;
            case 7:
                errorType = getString(R.string.db_positioning_failure_7);
                break;
            case 8:
                errorType = getString(R.string.db_positioning_failure_8);
                break;
            default:
                break;
        }
        return errorType;
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The context's application context must be this class, or the cast throws.
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        // The proxy is built on the first call and returned as is on later calls.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .fileNameGenerator(new MyFileNameGenerator())
                .build();
    }

    /**
     * System messages are only logged and return true. Private messages may drive a popup on
     * NewsActivity, and all other conversation types return false.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int left) {
            if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                Log.i("TAG", "收到新消息:" + message.getSenderUserId());
                return true;
            } else if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                Log.i("TAG", "收到新消息:" + message.getSenderUserId());
                try {
                    // Private content of another type fails this cast; the exception is caught and
                    // logged below, and the method still returns true.
                    InformationNotificationMessage content = (InformationNotificationMessage) message.getContent();
                    if (content != null) {
                        // The popup is shown only when NewsActivity is the top activity; otherwise
                        // the message is left unchanged.
                        if (ActivityUtils.getTopActivity().getClass() != NewsActivity.class) return true;
                        ((NewsActivity) ActivityUtils.getTopActivity()).showPopupWindow(content.getExtra());
                        // For the "apply" extra, the message text is replaced with the end-of-chat
                        // application string before returning.
                        if ("apply".equals(content.getExtra())) {
                            content.setMessage(StringUtils.getString(R.string.receive_chat_end_application));
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("tag", "onReceived: ", e);
                }
                return true;
            } else {
                Log.i("TAG", "收到新消息:" + message.getSenderUserId());
                return false;
            }
        }
    }

}

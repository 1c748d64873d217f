/*
 * Shows one shop advert named by the int extra "Id": initData fetches it from
 * "user_shop/getAdvertis" and fills the logo, image, shop name and title. The user can then open
 * the shop, toggle following, or share. Sharing first calls "user_shop/advertisShare" for a
 * red-envelope record, checks that WeChat is installed, then offers friends or moments. The share
 * result arrives as an EventBus WeiXin event, hence registration in initView and unregistration in
 * onDestroy; a type-2 event shows a toast and, if the record says so, a reward popup that dims the
 * window while open.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.HomeCollarRedEnvelopeBean;
import com.quavitix.jubajia.bean.RedEnvelopeBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.quavitix.jubajia.utils.ChoosePopWindowHelper;
import com.quavitix.jubajia.utils.OnProductPopLinster;
import com.quavitix.jubajia.utils.WeiXin;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeImageActivity extends BaseActivity {

    ImageView                     ivBackground;
    TextView                      tvTitle;
    ImageView                     ivHeadImg;
    TextView                      tvUserName;
    TextView                      tvAttention;
    LinearLayout                  llShareNow;
    /**
     * The advert from the server, null until the first reply; onViewClicked relies on that null
     * check.
     */
    private HomeCollarRedEnvelopeBean mHomeCollarRedEnvelopeBean;
    /**
     * Share choices; a choice's index is the position passed to onSelect.
     */
    private List<String>     chooseList = new ArrayList<>();
    /**
     * Advert id from the intent; 0 means the extra was absent.
     */
    private int              id;
    /**
     * Reward record from the latest share request, read when the share event arrives.
     */
    private RedEnvelopeBean  mRedEnvelopeBean;
    /**
     * Popup most recently shown; its two buttons close it.
     */
    private PopupWindow      popupWindow;

    @Override
    protected Object getLayout() {
        return R.layout.activity_home_image;
    }

    @Override
    protected void initPlay() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setBackground(0);
        // The title stays empty until the advert's title arrives.
        setTitle("");
        Intent intent = getIntent();
        id = intent.getIntExtra("Id", 0);
        // The order fixes the positions: 0 for friends, 1 for moments.
        chooseList.add(getString(R.string.share_to_we_chat_frends));
        chooseList.add(getString(R.string.share_on_we_chat_circle_of_frends));
    }

    @Override
    protected void initData() {
        // Without the extra no request is sent and only an error toast shows.
        if (id == 0) {
            showToast(getString(R.string.error));
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            request("user_shop/getAdvertis", map, new OnDZHttpListener() {
                @Override
                public void onSucceed(JsonObject response) {
                    LogI("onSucceed: " + response);
                    mHomeCollarRedEnvelopeBean = mGson.fromJson(response.get("data").getAsJsonObject(), HomeCollarRedEnvelopeBean.class);
                    Glide.with(HomeImageActivity.this)
                            .load(mHomeCollarRedEnvelopeBean.getLogo_img())
                            .into(ivHeadImg);
                    Glide.with(HomeImageActivity.this)
                            .load(mHomeCollarRedEnvelopeBean.getImg())
                            .into(ivBackground);
                    tvUserName.setText(mHomeCollarRedEnvelopeBean.getShop_name());
                    tvUserName.setTextColor(ContextCompat.getColor(HomeImageActivity.this, R.color.colorBlack));
                    setTitle(mHomeCollarRedEnvelopeBean.getTitle() + "");
                    tvTitle.setTextColor(ContextCompat.getColor(HomeImageActivity.this, R.color.colorBlack));
                }

                @Override
                public void onFailed(JsonObject response) {

                }
            });
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onViewClicked(View view) {
        // The head-image and follow clicks need the advert; until it comes, they do nothing.
        if (mHomeCollarRedEnvelopeBean == null && view.getId() != R.id.ll_share_now) {
            return;
        }
        // The share row is the one case allowed before the advert loads, since it needs only id.
        switch (view.getId()) {
            case R.id.iv_head_img:
                Intent intent1 = new Intent(this, BusinessMainActivity.class);
                intent1.putExtra("shopId", mHomeCollarRedEnvelopeBean.getShop_id());
                startActivity(intent1);
                break;
            case R.id.tv_attention:
                Map<String, Object> map = new HashMap<>();
                map.put("type", 1);
                map.put("fid", mHomeCollarRedEnvelopeBean.getShop_id());
                request("user_shop/follow", map, new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject response) {
                        // The follow flag flips only after success, and the label follows the new
                        // value: from not followed to followed shows the followed text.
                        mHomeCollarRedEnvelopeBean.setIs_follow(!mHomeCollarRedEnvelopeBean.isIs_follow());
                        tvAttention.setText(getString(mHomeCollarRedEnvelopeBean.isIs_follow() ? R.string.followed : R.string.attention));
                    }

                    @Override
                    public void onFailed(JsonObject response) {

                    }
                });
                break;
            case R.id.ll_share_now:
                Map<String, Object> mapShare = new HashMap<>();
                mapShare.put("id", id);
                request("user_shop/advertisShare", mapShare, new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject response) {
                        LogI("onSuccess:" + response);
                        mRedEnvelopeBean = mGson.fromJson(response.get("data"), RedEnvelopeBean.class);
                        // The WeChat API is registered on first use, before the install check
                        // needs it.
                        if (BaseApplication.api == null) {
                            BaseApplication.getInstance().regToWx();
                        }
                        // When WeChat is missing a toast shows and no choices are offered, though
                        // the reward record is already stored.
                        if (!BaseApplication.api.isWXAppInstalled()) {//检测微信是否已安装
                            showToast(getString(R.string.we_chat_share_error));
                            return;
                        }

                        ChoosePopWindowHelper.popWindow(HomeImageActivity.this, Gravity.BOTTOM, chooseList, new OnProductPopLinster() {
                            @Override
                            public void onSelect(String text, int position) {
                                switch (position) {
                                    case 0://分享到微信好友
                                        // The second argument is the chosen position: 0 for
                                        // friends, 1 for moments.
                                        BaseApplication.getInstance().WXTextShare("123", 0);
                                        break;
                                    case 1://分享到微信朋友圈
                                        BaseApplication.getInstance().WXTextShare("123", 1);
                                        break;
                                }
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }

                    @Override
                    public void onFailed(JsonObject response) {

                    }
                });
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(WeiXin weixin) {
        Log.i("jdoe", "收到eventbus请求 type:" + weixin.getType());
        if (weixin.getType() == 2) {//微信分享回调
            showToast(getString(R.string.share_success));
            // The reward popup shows only when the record's show flag is set.
            if (mRedEnvelopeBean.isShow()) {
                showPopupWindow(sharePopupWindow(), Gravity.CENTER);
            }
        }
    }

    /**
     * Shortcut that sizes the popup to its content.
     */
    private void showPopupWindow(View contentView, int gravity) {
        showPopupWindow(contentView, gravity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Focusable with a background drawable so the popup takes input and can be closed by a touch
     * outside or the back key.
     */
    private void showPopupWindow(View contentView, int gravity, int width, int height) {
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), gravity, 0, 0);
        // The window dims to 0.7 while the popup is open; the dismiss listener restores 1.0
        // however it closes.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.7f;
        getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(() -> {
            attributes.alpha = 1.0f;
            getWindow().setAttributes(attributes);
        });
    }

    private View sharePopupWindow() {
        // llShareNow only supplies layout params; false keeps the view unattached so the popup can
        // own it.
        View inflate = getLayoutInflater().inflate(R.layout.popupwindow_share, llShareNow, false);
        TextView tvShareSuccessReward = inflate.findViewById(R.id.tv_share_success_reward);
        TextView tvShareSuccessRewardTip = inflate.findViewById(R.id.tv_share_success_reward_tip);
        // Both texts format the same money value from the reward record.
        tvShareSuccessReward.setText(getString(R.string.share_success_reward, mRedEnvelopeBean.getMoney()));
        tvShareSuccessRewardTip.setText(getString(R.string.share_success_reward_tip, mRedEnvelopeBean.getMoney()));

        // Both buttons just dismiss the popup, which also restores the window alpha.
        inflate.findViewById(R.id.iv_i_know).setOnClickListener(view -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        inflate.findViewById(R.id.iv_share_close).setOnClickListener(view -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        return inflate;
    }
}

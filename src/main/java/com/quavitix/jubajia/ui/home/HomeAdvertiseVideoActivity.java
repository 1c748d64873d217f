/*
 * Shows one shop's advertisement video and lets the user open the shop, follow it or share the
 * text by WeChat. initView reads the video id from the launching intent. initData requests the
 * video's details, fills the header and text views and sets up the player. onViewClicked handles
 * taps on the three clickable views and reads the details stored by initData, so it ignores taps
 * until they arrive. The lifecycle callbacks pause, resume and release the player together with
 * the activity.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.HomeVideoCommentAdapter;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.HomeVideoBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.quavitix.jubajia.utils.ChoosePopWindowHelper;
import com.quavitix.jubajia.utils.OnProductPopLinster;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdvertiseVideoActivity extends BaseActivity {


  ImageView ivHeadImg;
  TextView tvUserName;
  TextView tvAttention;
  LinearLayout llShareNow;
  TextView tvContent;
  JzvdStd videoPlayer;
  private HomeVideoCommentAdapter mHomeVideoCommentAdapter;
  /**
   * Labels for the share popup. A label's index becomes the position passed to onSelect, which
   * then passes 0 or 1 on to WXTextShare.
   */
  private List<String> chooseList;
  private PopupWindow mCommentPopupWindow;
  private ArrayList<MultiItemEntity> mMultiItemEntityArrayList = new ArrayList<>();
  /**
   * Set only when the details request succeeds, so it stays null until then. The follow toggle
   * later flips its is_follow flag in place.
   */
  private HomeVideoBean mHomeVideoBean;
  /**
   * Holds 0 when the launching intent has no "videoId" extra.
   */
  private int videoId;
  private PopupWindow popupWindow;

  {
    // This instance initializer runs at construction. The list order has to match the position
    // cases in onSelect.
    chooseList = new ArrayList<String>() {{
      add(StringUtils.getString(R.string.share_to_we_chat_frends));
      add(StringUtils.getString(R.string.share_on_we_chat_circle_of_frends));
    }};
  }

  @Override
  protected Object getLayout() {
    return R.layout.activity_advertise_video;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    setBackground(0);
    setTitle("");
    // getIntExtra returns the default 0 when the extra is absent, so 0 here means no video was
    // passed.
    videoId = getIntent().getIntExtra("videoId", 0);
    if (videoId == 0) {
      showToast(getString(R.string.error));
      // finish() only asks for the activity to close; the method keeps running after it, so the
      // next line still executes.
      finish();
    }
    // This is a static flag, so it applies to every Jzvd player in the process, not only this
    // screen's player.
    Jzvd.SAVE_PROGRESS = false;
  }

  @Override
  protected void initPlay() {
  }

  @Override
  protected void initData() {
    Map<String, Object> params = new HashMap<>();
    params.put("id", videoId);
    request("user_shop/getNewAdvertis", params, new OnDZHttpListener() {
      @Override
      public void onSucceed(JsonObject jsonObject) {
        LogI("onSucceed: " + jsonObject);
        // Throws if the response has no "data" member or if that member is not a JSON object.
        mHomeVideoBean = mGson.fromJson(jsonObject.get("data").getAsJsonObject(), HomeVideoBean.class);
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        setTitle("" + mHomeVideoBean.getTitle());
        tvAttention.setText(getString(mHomeVideoBean.isIs_follow() ? R.string.followed : R.string.attention));
        Glide.with(HomeAdvertiseVideoActivity.this).load(mHomeVideoBean.getLogo_img()).into(ivHeadImg);
        tvUserName.setText(mHomeVideoBean.getShop_name());
        tvContent.setText(mHomeVideoBean.getContent());

        // set up the player only if it has not been set up yet
        if (videoPlayer.state == Jzvd.STATE_IDLE) {
          // Passes the video URL with an empty title, in normal (not full-screen) mode.
          videoPlayer.setUp(mHomeVideoBean.getVideo(), "", Jzvd.SCREEN_NORMAL);
          // Plays automatically only when the connection is not mobile data. On mobile data the
          // user has to start playback.
          if (!NetworkUtils.isMobileData()) {
            videoPlayer.startVideo();
          }
        }
      }

      @Override
      public void onFailed(JsonObject jsonObject) {

      }
    });
  }

  @Override
  protected void initListener() {

  }

  @Override
  public void onBackPressed() {
    // backPress() returns true when the player used the press itself, for example to leave full
    // screen. The activity then stays open.
    if (Jzvd.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fills the view fields and attaches the click listeners that call onViewClicked, using the
    // window's decor view as the root.
    ButterKnife.bind(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses whichever Jzvd player is current while the activity is in the background; onResume
    // continues it.
    JzvdStd.goOnPlayOnPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    JzvdStd.goOnPlayOnResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Frees every player's resources, because the static player state would otherwise outlive this
    // activity.
    Jzvd.releaseAllVideos();
  }

  /**
   * Called for taps on the head image, the follow label and the share row, identified by view id.
   */
  public void onViewClicked(View view) {
    // Each click needs the video's details; until they come, a tap does nothing.
    if (mHomeVideoBean == null) {
      return;
    }
    switch (view.getId()) {
      case R.id.iv_head_img:
        Intent intent = new Intent(this, BusinessMainActivity.class);
        intent.putExtra("shopId", mHomeVideoBean.getShop_id());
        startActivity(intent);
        break;
      case R.id.tv_attention:
        // Type 1 with fid set to the shop id is sent whether the shop is followed or not.
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("fid", mHomeVideoBean.getShop_id());
        request("user_shop/follow", params, new OnDZHttpListener() {
          @Override
          public void onSucceed(JsonObject jsonObject) {
            // Flips the local flag rather than reading the server's state. For example, a flag of
            // false becomes true and the label shows "followed"; the next success flips it back.
            mHomeVideoBean.setIs_follow(!mHomeVideoBean.isIs_follow());
            tvAttention.setText(getString(mHomeVideoBean.isIs_follow() ? R.string.followed : R.string.attention));
          }

          @Override
          public void onFailed(JsonObject jsonObject) {

          }
        });
        break;
      case R.id.ll_share_now:
        // Registers with WeChat when api has not been created yet, before asking whether WeChat is
        // installed.
        if (BaseApplication.api == null) {
          BaseApplication.getInstance().regToWx();
        }
        if (!BaseApplication.api.isWXAppInstalled()) {
          showToast(getString(R.string.we_chat_share_error));
          return;
        }
        // Shows the two chooseList labels as a popup anchored at the bottom of the screen.
        ChoosePopWindowHelper.popWindow(this, Gravity.BOTTOM, chooseList, new OnProductPopLinster() {
          @Override
          public void onSelect(String text, int position) {
            switch (position) {
              case 0:
                // Only the text content is shared, not the video. The second argument is the
                // chosen position.
                BaseApplication.getInstance().WXTextShare(mHomeVideoBean.getContent(), 0);
                break;
              case 1:
                BaseApplication.getInstance().WXTextShare(mHomeVideoBean.getContent(), 1);
                break;
            }
          }

          @Override
          public void onDismiss() {

          }
        });
        break;
    }
  }

  /**
   * show popup window.
   *
   * @param view  pop up view
   * @param style gravity {@link android.view.Gravity}
   * @return PopupWindow
   */
  private PopupWindow showPopupWindow(View view, int style) {
    return showPopupWindow(view, style, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  private PopupWindow showPopupWindow(View view, int style, int width, int height) {
    popupWindow = new PopupWindow(view, width, height);
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.setBackgroundDrawable(new ColorDrawable());
    popupWindow.showAtLocation(getWindow().getDecorView(), style, 0, 0);
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = .7f;
    getWindow().setAttributes(lp);

    popupWindow.setOnDismissListener(() -> {
      lp.alpha = 1f;
      getWindow().setAttributes(lp);
    });
    return popupWindow;
  }

  private View sharePopupWindow() {
    View inflate = getLayoutInflater().inflate(R.layout.popupwindow_share, llShareNow, false);
    inflate.findViewById(R.id.iv_i_know).setOnClickListener(v -> {
      showToast(getString(R.string.share_success));
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
    });
    inflate.findViewById(R.id.iv_share_close).setOnClickListener(v -> {
      if (popupWindow.isShowing()) {
        popupWindow.dismiss();
      }
    });
    return inflate;
  }
}

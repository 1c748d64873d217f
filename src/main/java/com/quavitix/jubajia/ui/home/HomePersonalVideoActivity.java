/*
 * Shows a vertical feed of full-screen videos that opens at the tapped index and lets the user
 * like a video, comment on it, reply to comments, like comments, follow the poster and open the
 * poster's page. initView reads the launch extras. initData requests page 1 into mHomeFindBeanList
 * and attaches the scroll listener. When VerificationCountDownTimer's static start time lies
 * within endTime, it also sets up a 100 ms timer whose first tick with data builds
 * ListVideoAdapter from the loaded URLs. The scroll listener keeps the snapped index in position,
 * which sendComment and setNewMultiItemEntityArrayList use to pick the video. Comment lists are
 * rebuilt into mMultiItemEntityArrayList and shown through HomeVideoCommentAdapter in a bottom
 * popup.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.HomePersonalVideoAdapter;
import com.quavitix.jubajia.adapter.HomeVideoCommentAdapter;
import com.quavitix.jubajia.bean.HomeFindBean;
import com.quavitix.jubajia.bean.HomeVideoBean;
import com.quavitix.jubajia.bean.HomeVideoCommentBean;
import com.quavitix.jubajia.bean.HomeVideoCommentChildBean;
import com.quavitix.jubajia.bean.HomeVideoCommentHeaderBean;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.ui.base.BaseRecAdapter;
import com.quavitix.jubajia.ui.base.BaseRecViewHolder;
import com.quavitix.jubajia.ui.video.MyVideoPlayer;
import com.quavitix.jubajia.ui.web.WebViewActivity;
import com.quavitix.jubajia.utils.CommentPopupWindowHelper;
import com.quavitix.jubajia.utils.VerificationCountDownTimer;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that hosts the paged video list, the comment popup and the points popup; the lifecycle
 * overrides keep the player library in step with the activity.
 */
public class HomePersonalVideoActivity extends BaseActivity {

    /**
     * Paging adapter: requestMessage hands it the bean list and sets its load-more state, while
     * the pages shown in rvvideo come from ListVideoAdapter.
     */
    private HomePersonalVideoAdapter mHomePersonalVideoAdapter = new HomePersonalVideoAdapter(null);
    /**
     * Video beans in server order; onHolder, every item click handler and sendComment index into
     * it with adapter positions, so its order must match urlList.
     */
    private List<HomeFindBean> mHomeFindBeanList = new ArrayList<>();
    /**
     * Next page to fetch; the load-more callback pre-increments it, so the first load-more request
     * asks for page 2.
     */
    private int pageIndex = 1;
    private HomeVideoCommentAdapter mHomeVideoCommentAdapter;
    private HomeVideoBean mHomeVideoBean;
    private PopupWindow mCommentPopupWindow;
    /**
     * Flat list for the comment adapter: index 0 is a HomeVideoCommentHeaderBean, followed by each
     * HomeVideoCommentBean with its children attached as sub items.
     */
    private ArrayList<MultiItemEntity> mMultiItemEntityArrayList = new ArrayList<>();
    /**
     * Window in milliseconds after VerificationCountDownTimer.curMillis in which
     * initCountDownTimer still sets up the feed timer.
     */
    private long endTime = 5000;
    private HomeFindBean mHomeFindBean;
    private static long remainingTime;

    /**
     * Double-brace initializer: an anonymous ArrayList subclass whose instance block adds the two
     * share labels from string resources when the activity is constructed.
     */
    private List<String> chooseList = new ArrayList<String>() {
        {
            add(StringUtils.getString(R.string.share_to_we_chat_frends));
            add(StringUtils.getString(R.string.share_on_we_chat_circle_of_frends));
        }
    };

    private JzvdStd videoPlayer;
    private LinearLayout llCoupon;
    private PopupWindow popupWindow;
    private int position;
    RecyclerView rvvideo;
    private HomePersonalVideoAdapter homePersonalVideoAdapter;
    private View rootView;
    private TextView tvTitle;
    private TextView tvComment;
    private LinearLayout llAwesomes;
    private TextView tvLikes;
    private LinearLayout llComments;
    private TextView tvComments;
    private ImageView ivHeadImg;
    private TextView tvUserName;
    private TextView tvAttention;
    private String opt1tx;
    private String opt2tx;
    private String opt3tx;

    @Override
    protected Object getLayout() {
        return R.layout.activity_home_personal_video;
    }
    /**
     * Index the feed was opened at, from the "position" extra; initView scrolls there and onHolder
     * auto-starts only the item at this index.
     */
    private int location;
    /**
     * Last settled index seen by the scroll listener; it starts at 0 rather than at location.
     */
    private int currentPosition;
    /**
     * URLs copied from mHomeFindBeanList when initView runs; beans appended by later pages are not
     * added to it.
     */
    private List<String> urlList;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    private VerificationCountDownTimer verificationCountDownTimer;
    private ListVideoAdapter videoAdapter;

    private int videoId;
    private int isIs_follow;
    private String sortId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setBackground(0);
        setTitle("");
        // location and position both start at the opened index, so a comment posted before any
        // scroll goes to the opened video.
        location = getIntent().getIntExtra("position", 0);
        position = location;
        videoId = getIntent().getIntExtra("videoId", 0);
        sortId = getIntent().getStringExtra("cate_id");
        opt1tx = getIntent().getStringExtra("province");
        opt2tx = getIntent().getStringExtra("city");
        opt3tx = getIntent().getStringExtra("area");

        // A missing videoId extra defaults to 0, shows an error toast and calls finish(); finish()
        // only schedules closing, so the lines after this block still run.
        if (videoId == 0) {
            showToast(getString(R.string.error));
            finish();
        }

        // Disables the player library's saved playback progress.
        Jzvd.SAVE_PROGRESS = false;
    }

    @Override
    protected void initData() {
        // Resetting to 1 makes a repeat call, such as the one from like(), reload from the first
        // page.
        pageIndex = 1;
        requestMessage(pageIndex);
        // A first timer is started here; initCountDownTimer may replace the field with a second
        // one.
        verificationCountDownTimer = new VerificationCountDownTimer(500, 500);
        verificationCountDownTimer.timerStart(true);
        initCountDownTimer();
        addListener();
    }

    private void initCountDownTimer() {
        if (!VerificationCountDownTimer.FLAG_FIRST_IN) {
            // Runs only when the recorded start is less than endTime old. Example: curMillis 1200
            // ms ago gives curMillis + 5000 - now = 3800 ms for the new timer.
            if (VerificationCountDownTimer.curMillis + endTime > System.currentTimeMillis()) {
                long remainTime = VerificationCountDownTimer.curMillis + endTime - System.currentTimeMillis();
                setCountDownTimer(remainTime);
                verificationCountDownTimer.timerStart(false);
            }
        }
    }

    private void setCountDownTimer(long remainTime) {
        // Each 100 ms tick checks whether requestMessage has filled mHomeFindBeanList. The first
        // tick that finds data builds the list UI and cancels the timer; onFinish does nothing.
        verificationCountDownTimer = new VerificationCountDownTimer(remainTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!mHomeFindBeanList.isEmpty()){
                    initView();
                    // Cancelling inside onTick stops later ticks, which would otherwise rebuild
                    // the adapter and scroll back to location.
                    verificationCountDownTimer.cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    private void initView() {

        urlList = new ArrayList<>();
        for (int i = 0; i < mHomeFindBeanList.size(); i++) {
            urlList.add(mHomeFindBeanList.get(i).getVideo());
        }
        LogI("videoUrl",urlList.toString());
        // PagerSnapHelper makes each fling settle on a single full-height item, and addListener
        // asks it which item that is.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvvideo);
        videoAdapter = new ListVideoAdapter(urlList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvvideo.setLayoutManager(layoutManager);
        rvvideo.setAdapter(videoAdapter);
        // Jumps to the opened video; onHolder starts its player because that index equals
        // location.
        rvvideo.scrollToPosition(location);
    }

    private void addListener() {
        rvvideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only after the scroll settles, so playback is not restarted on every
                // intermediate scroll event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(layoutManager);
                    int pos = recyclerView.getChildAdapterPosition(view);
                    // Index of the snapped video. sendComment and setNewMultiItemEntityArrayList
                    // read this field to pick the video id. It starts at the opened video and
                    // changes when a scroll settles.
                    position = recyclerView.getChildAdapterPosition(view);
                    // On a change of video, every player is released and then the snapped item's
                    // player is started. Example: opened at 3, the first settle on 3 still differs
                    // from the initial currentPosition of 0, so that video is restarted.
                    if (currentPosition != pos) {
                        MyVideoPlayer.releaseAllVideos();
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                        if (viewHolder != null && viewHolder instanceof VideoViewHolder) {
                            ((VideoViewHolder) viewHolder).videoPlayer.startVideo();
                        }
                    }
                    currentPosition = pos;
                }
            }
        });
    }

    @Override
    protected void initPlay() {
        // Reply callback from the comment list: main 2 makes sendComment post a child comment
        // using the id, type and uid passed back.
        mHomeVideoCommentAdapter = new HomeVideoCommentAdapter(null, (inputStr, id, toType, toUid) ->
                sendComment(2, id, toType, toUid, inputStr));
    }

    @Override
    protected void initListener() {
        // Inside this lambda, position is the index in the comment list and hides the field of the
        // same name.
        mHomeVideoCommentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            HomeVideoCommentBean mHomeVideoCommentBean = null;
            // The cast throws for entries that are not HomeVideoCommentBean, such as the header at
            // index 0; the bean then stays null, which is how a tap on the header's bar_back
            // reaches the else branch.
            try {
                mHomeVideoCommentBean = ((HomeVideoCommentBean) mMultiItemEntityArrayList.get(position));
            } catch (Exception e) {
            }

            if (mHomeVideoCommentBean != null) {
                if (view.getId() == R.id.tv_comments) {
                    HomeVideoCommentBean finalMHomeVideoCommentBean = mHomeVideoCommentBean;
                    // The popup callback's own id, type and uid are ignored; the reply targets the
                    // tapped comment's id, type and uid.
                    CommentPopupWindowHelper.popWindow(this, (inputStr, id, toType, toUid) ->
                            sendComment(2, finalMHomeVideoCommentBean.getId(), finalMHomeVideoCommentBean.getType(), finalMHomeVideoCommentBean.getUid(), inputStr));
                } else if (view.getId() == R.id.ll_awesome) {
                    // Type 2 goes to the points-awarding like endpoint and refreshes the comment
                    // list afterwards.
                    like(mHomeVideoCommentBean.getId(), 2);
                }
            } else if (view.getId() == R.id.bar_back) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When the player library handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the current player with the activity; onResume resumes it.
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
        // Releases every player so playback stops once the screen is destroyed.
        Jzvd.releaseAllVideos();
    }

    /**
     * Shows layout over the whole window, dims the activity to 0.7 alpha until the popup is
     * dismissed, and stores it in popupWindow, so that field refers to the most recently shown
     * popup, either comments or points.
     */
    private PopupWindow showPopupWindow(View layout, int gravity, int width, int height) {
        popupWindow = new PopupWindow(layout, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Gives the focusable popup a background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(getWindow().getDecorView(), gravity, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // lp is the attributes object captured above, so dismissing the popup sets the activity's
        // alpha back to 1.0.
        popupWindow.setOnDismissListener(() -> {
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        });

        return popupWindow;
    }

    /**
     * Views of one full-screen item inflated from item_personal_video; the scroll listener starts
     * playback through videoPlayer.
     */
    public class VideoViewHolder extends BaseRecViewHolder{
        public JzvdStd videoPlayer;
        public TextView tvTitle;
        public TextView tvComment;
        public LinearLayout llAwesomes;
        public TextView tvLikes;
        public LinearLayout llComments;
        public TextView tvComments;
        public ImageView ivHeadImg;
        public TextView tvUserName;
        public TextView tvAttention;
        public LinearLayout llCoupon;
        public View rootView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            videoPlayer = itemView.findViewById(R.id.video_player);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvComment = itemView.findViewById(R.id.tv_comment);
            llAwesomes = itemView.findViewById(R.id.ll_awesomes);
            tvLikes = itemView.findViewById(R.id.tv_likes);
            llComments = itemView.findViewById(R.id.ll_comments);
            tvComments = itemView.findViewById(R.id.tv_comments);
            ivHeadImg = itemView.findViewById(R.id.iv_head_img);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvAttention = itemView.findViewById(R.id.tv_attention);
            llCoupon = itemView.findViewById(R.id.ll_coupon);
        }


    }

    /**
     * Binds one video URL per page. The position passed to onHolder also indexes mHomeFindBeanList
     * for the texts and every click handler, which relies on urlList and the bean list sharing the
     * same order.
     */
    class ListVideoAdapter extends BaseRecAdapter<String, VideoViewHolder>{

        public ListVideoAdapter(List<String> list) {
            super(list);
        }

        @Override
        public void onHolder(VideoViewHolder holder, String url, int position) {
            // Each item fills the RecyclerView, so the snap helper pages exactly one video at a
            // time.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The title uses the 0-based index, so the first item reads 第0个视频.
            holder.videoPlayer.setUp(url, "第" + position + "个视频", Jzvd.SCREEN_NORMAL);
            // Auto-starts only the opened video; this happens again whenever that index is bound
            // again.
            if (position == location) {
                holder.videoPlayer.startVideo();
            }
            // The video URL itself is handed to Glide as the thumbnail source.
            Glide.with(context).load(url).into(holder.videoPlayer.thumbImageView);
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember this item's comment counter so it can be updated after posting
                    tvComments = holder.tvComments;
                    // Top-level comment: main 1 makes sendComment use the snapped video's id and
                    // ignore the values passed back.
                    CommentPopupWindowHelper.popWindow(HomePersonalVideoActivity.this, (inputStr, id, toType, toUid) ->
                            sendComment(1, id, toType, toUid, inputStr));
                }
            });
            holder.llAwesomes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures this index's bean so the success handler updates that same bean.
                    HomeFindBean homeFindBean = mHomeFindBeanList.get(position);
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", mHomeFindBeanList.get(position).getId());
                    params.put("class", 4);
                    request("user_video/thumbsUpUser", params, new OnDZHttpListener() {
                        @Override
                        public void onSucceed(JsonObject response) {
                            LogI("onSuccess: " + response);
                            int like = homeFindBean.getThumbs_up();
                            // Toggles from local state without reading the response. Example: 12
                            // likes and already liked becomes 11 and not liked; not liked becomes
                            // 13 and liked.
                            if (homeFindBean.isIs_thumbs_up()) {
                                homeFindBean.setThumbs_up(--like);
                            } else {
                                homeFindBean.setThumbs_up(++like);
                            }
                            homeFindBean.setIs_thumbs_up(!homeFindBean.isIs_thumbs_up());
                            holder.tvLikes.setText(getString(R.string.number, like));
                        }

                        @Override
                        public void onFailed(JsonObject response) {
                        }
                    });
                }
            });
            holder.llComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", mHomeFindBeanList.get(position).getId());
                    request("user_video/getVideoComment", params, new OnDZHttpListener() {
                        @Override
                        public void onSucceed(JsonObject response) {
                            LogI("onSuccess: " + response);
                            // Rebuilds the list from scratch on each open: header first, then each
                            // comment with its children added as sub items for the expandable
                            // adapter.
                            mMultiItemEntityArrayList.clear();
                            mMultiItemEntityArrayList.add(new HomeVideoCommentHeaderBean());

                            JsonObject jsonObject = response.get("data").getAsJsonObject();
                            List<HomeVideoCommentBean> homeVideoCommentBeanList = mGson.fromJson(jsonObject.get("list").getAsJsonArray(), new TypeToken<List<HomeVideoCommentBean>>() {
                            }.getType());
                            for (HomeVideoCommentBean mHomeVideoCommentBean : homeVideoCommentBeanList) {
                                for (HomeVideoCommentChildBean mHomeVideoCommentChildBean : mHomeVideoCommentBean.getChild()) {
                                    mHomeVideoCommentBean.addSubItem(mHomeVideoCommentChildBean);
                                }
                                mMultiItemEntityArrayList.add(mHomeVideoCommentBean);
                            }

                            LogI("listSize", "" + homeVideoCommentBeanList.size());
                            // An empty list only shows a toast and leaves the counter as it was.
                            // Otherwise the counter shows the number of top-level comments,
                            // children not counted, and the popup opens over the bottom half of
                            // the screen.
                            if (homeVideoCommentBeanList.size() == 0) {
                                showToast(getString(R.string.no_comment_yet));
                            } else {
                                holder.tvComments.setText(getString(R.string.number, homeVideoCommentBeanList.size()));
                                mCommentPopupWindow = showPopupWindow(commentPopupWindow(),
                                        Gravity.BOTTOM,
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ScreenUtils.getScreenHeight() / 2
                                );
                            }
                        }

                        @Override
                        public void onFailed(JsonObject response) {
                        }
                    });
                }
            });
            holder.tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> params=new HashMap<>();
                    params.put("type",1);
                    params.put("fid",mHomeFindBeanList.get(position).getUid());

                    request("user_shop/follow", params, new OnDZHttpListener() {
                        @Override
                        public void onSucceed(JsonObject response) {
                            // Flips the follow state locally on success: 1 becomes 0 with the
                            // attention label, and any other value becomes 1 with the followed
                            // label.
                            if (mHomeFindBeanList.get(position).getIs_follow()==1){
                                mHomeFindBeanList.get(position).setIs_follow(0);
                                holder.tvAttention.setText(R.string.attention);
                            }else{
                                mHomeFindBeanList.get(position).setIs_follow(1);
                                holder.tvAttention.setText(R.string.followed);
                            }
                        }

                        @Override
                        public void onFailed(JsonObject response) {

                        }
                    });
                }
            });
            holder.ivHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePersonalVideoActivity.this, WebViewActivity.class);
                    // Opens the poster's page in WebViewActivity. The URL is formatted from
                    // h5_chat_url with a page path that carries the poster's uid and the current
                    // user's token; the logged copy below passes an empty third argument, so the
                    // token is left out.
                    intent.putExtra("url",getString(R.string.h5_chat_url, "https://app.example/h5/", "sj_my_info.html?id=" + (mHomeFindBeanList.get(position).getUid()),"&token="+ UserBean.getInstance().token));
                    LogI("mineUrl",getString(R.string.h5_chat_url, "https://app.example/h5/", "sj_my_info.html?id=" + (mHomeFindBeanList.get(position).getUid()),""));
                    startActivity(intent);
                }
            });
            LogI("holder",""+mHomeFindBeanList.get(position).getThumbs_up());
            holder.tvTitle.setText(mHomeFindBeanList.get(position).getContent());
            holder.tvLikes.setText(getString(R.string.number, mHomeFindBeanList.get(position).getThumbs_up()));
            holder.tvComments.setText(getString(R.string.number, mHomeFindBeanList.get(position).getComment_count()));
            // A non-empty fic_name selects fic_img and fic_name for the avatar and name; otherwise
            // head_image and nickname are used.
            if (mHomeFindBeanList.get(position).getFic_name() != null && !mHomeFindBeanList.get(position).getFic_name().equals("")) {
                Glide.with(context).load(mHomeFindBeanList.get(position).getFic_img()).into(holder.ivHeadImg);
                holder.tvUserName.setText(mHomeFindBeanList.get(position).getFic_name());
            } else {
                Glide.with(context).load(mHomeFindBeanList.get(position).getHead_image()).into(holder.ivHeadImg);
                holder.tvUserName.setText(mHomeFindBeanList.get(position).getNickname());
            }
        }

        @Override
        public VideoViewHolder onCreateHolder() {
            return new VideoViewHolder(getViewByRes(R.layout.item_personal_video));
        }
    }

    private View commentPopupWindow() {
        // llCoupon only supplies layout params; attachToRoot false keeps the view unattached until
        // the popup shows it.
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_recycler_view, llCoupon, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.popup_window_recycler_view);
        recyclerView.setBackgroundColor(ColorUtils.getColor(R.color.colorWhite));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mHomeVideoCommentAdapter);

        // Loads the current comment list into the comment adapter and expands every comment, so
        // replies are visible without tapping.
        mHomeVideoCommentAdapter.setNewData(mMultiItemEntityArrayList);
        mHomeVideoCommentAdapter.expandAll();

        return contentView;
    }

    private View getIntegralPopupWindow(int scores) {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_get_integral, llCoupon, false);

        TextView tvGetIntegral = contentView.findViewById(R.id.tv_get_integral);
        tvGetIntegral.setText(getString(R.string.get_integral_tip, scores));
        View ivClose = contentView.findViewById(R.id.iv_close);
        // The listener reads popupWindow at click time. This view is built before showPopupWindow
        // runs, and by the time of a click the field holds the popup created for it.
        ivClose.setOnClickListener(v -> popupWindow.dismiss());

        return contentView;
    }

    /**
     * main 1 posts a top-level comment on the snapped video and leaves id, type and uid unused;
     * any other value posts a reply to comment id with totype and touid.
     */
    private void sendComment(int main, int id, int type, int uid, String inputStr) {
        Map<String, Object> params = new HashMap<>();
        String methodName;
        if (main == 1) {
            params.put("id", mHomeFindBeanList.get(position).getId());
            params.put("content", inputStr);
            methodName = "user_video/addVideoComment";
        } else {
            params.put("id", id);
            params.put("totype", type);
            params.put("touid", uid);
            params.put("content", inputStr);
            methodName = "user_video/addCommentChild";
        }
        request(methodName, params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject response) {
                LogI("onSuccess :" + response);
                String msg;
                // A msg in the response replaces the default toast. On this branch a top-level
                // comment leaves the counter unchanged and a reply still refreshes the list.
                if (response.get("msg") != null) {
                    msg = response.get("msg").getAsString();
                    showToast(msg);
                    if (main != 1) {
                        setNewMultiItemEntityArrayList();
                    }
                } else {
                    if (main == 1) {
                        showToast(getString(R.string.comment_success));
                        // Writes to whichever counter the last comment tap stored in tvComments,
                        // as the bean's stored count plus one; a count of 5 shows 6. The bean's
                        // comment_count is not changed.
                        tvComments.setText(getString(R.string.number, mHomeFindBeanList.get(position).getComment_count() + 1));
                    } else {
                        showToast(getString(R.string.reply_success));
                        setNewMultiItemEntityArrayList();
                    }
                }
            }

            @Override
            public void onFailed(JsonObject response) {
            }
        });
    }

    /**
     * Refetches the snapped video's comments only while the comment popup is showing, rebuilds the
     * list as the comments click does, and reloads it into the adapter with every comment
     * expanded.
     */
    private void setNewMultiItemEntityArrayList() {
        if (mCommentPopupWindow != null) {
            if (mCommentPopupWindow.isShowing()) {
                Map<String, Object> params = new HashMap<>();
                params.put("id", mHomeFindBeanList.get(position).getId());
                request("user_video/getVideoComment", params, new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject response) {
                        LogI("onSuccess: " + response);

                        mMultiItemEntityArrayList.clear();
                        mMultiItemEntityArrayList.add(new HomeVideoCommentHeaderBean());
                        JsonObject jsonObject = response.get("data").getAsJsonObject();
                        List<HomeVideoCommentBean> homeVideoCommentBeanList = mGson.fromJson(jsonObject.get("list").getAsJsonArray(), new TypeToken<List<HomeVideoCommentBean>>() {
                        }.getType());
                        for (HomeVideoCommentBean mHomeVideoCommentBean : homeVideoCommentBeanList) {
                            for (HomeVideoCommentChildBean mHomeVideoCommentChildBean : mHomeVideoCommentBean.getChild()) {
                                mHomeVideoCommentBean.addSubItem(mHomeVideoCommentChildBean);
                            }
                            mMultiItemEntityArrayList.add(mHomeVideoCommentBean);
                        }

                        if (mHomeVideoCommentAdapter != null) {
                            //重新加载数据
                            mHomeVideoCommentAdapter.setNewData(mMultiItemEntityArrayList);
                            //展开多级列表
                            mHomeVideoCommentAdapter.expandAll();
                        }
                    }

                    @Override
                    public void onFailed(JsonObject response) {

                    }
                });
            }
        }
    }

    //点赞
    private void like(int id, int type) {
        // Type 2 goes to thumbsUpGetIntegral with only the id; any other type goes to thumbsUpUser
        // with class set to the type.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        String methodName = "user_video/thumbsUpUser";

        if (type == 2) {
            methodName = "user_shop/thumbsUpGetIntegral";
        } else {
            params.put("class", type);
        }

        request(methodName, params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject response) {
                LogI("onSuccess: " + response);
                String msg;
                if (response.get("msg") != null) {
                    msg = response.get("msg").getAsString();
                    showToast(msg);
                } else {
                    showToast(getString(R.string.successful_operation));
                }

                // For comment likes the list is refreshed first. A points popup follows only when
                // data has first_thumbs true and a non-zero integral: first_thumbs true with
                // integral 5 shows the popup with 5, while integral 0 returns early.
                if (type == 2) {
                    setNewMultiItemEntityArrayList();

                    JsonObject data = response.get("data").getAsJsonObject();
                    if (data.get("first_thumbs") == null) {
                        return;
                    }
                    if (data.get("integral").getAsInt() == 0) {
                        return;
                    }
                    if (data.get("first_thumbs").getAsBoolean() && !(data.get("integral").getAsInt() == 0)) {
                        showPopupWindow(getIntegralPopupWindow(data.get("integral").getAsInt()), Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                } else {
                    //刷新数据
                    initData();
                }
            }

            @Override
            public void onFailed(JsonObject response) {
            }
        });
    }

    /**
     * Requests 10 videos per page, filtered by cate_id and by the feed's area when they were
     * passed. Page 1 replaces the list and later pages append to it.
     */
    private void requestMessage(int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", index);
        params.put("num", 10);
        if (!TextUtils.isEmpty(sortId)){
            params.put("cate_id", sortId);
        }
        // The area filter is sent only when province, city and area are all non-empty; a partial
        // selection sends none of them.
        if (!TextUtils.isEmpty(opt1tx) && !TextUtils.isEmpty(opt2tx) && !TextUtils.isEmpty(opt3tx)) {
            params.put("province", opt1tx);
            params.put("city", opt2tx);
            params.put("area", opt3tx);
        }

        LogI("param",params.toString());
        request("user_video/getVideoList"
                , params
                , new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject response) {
                        // per_page falls back to 10 when the response omits it.
                        int perPage = 10;
                        if (response.get("per_page") == null) {
                            perPage = 10;
                        } else {
                            perPage = response.get("per_page").getAsInt();
                        }
                        List<HomeFindBean> homeFindBeanList = mGson.fromJson(response.get("data").getAsJsonArray(), new TypeToken<List<HomeFindBean>>() {
                        }.getType());
                        if (index == 1) {
                            mHomeFindBeanList.clear();
                        }
                        // The load-more listener is installed only from page 1, and only when that
                        // page came back full. It pre-increments pageIndex, so later requests ask
                        // for page 2, then 3.
                        if (index == 1 && perPage <= homeFindBeanList.size()) {
                            mHomePersonalVideoAdapter.setOnLoadMoreListener(() -> requestMessage(++pageIndex), rvvideo);
                        }
                        mHomeFindBeanList.addAll(homeFindBeanList);

                        mHomePersonalVideoAdapter.setNewData(mHomeFindBeanList);

                        // A short page ends paging: with perPage 10, 7 results call loadMoreEnd,
                        // while 10 results call loadMoreComplete so another page can be requested.
                        if (homeFindBeanList.size() < perPage) {
                            mHomePersonalVideoAdapter.loadMoreEnd();
                        } else {
                            mHomePersonalVideoAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onFailed(JsonObject response) {

                    }
                });
    }

}

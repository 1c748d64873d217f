/*
 * Previews a video given either a local "path" or a remote "url" from the launch intent. A local
 * file plays at once and turns the title-bar button into a red delete button, whose click returns
 * result 102 to ReleaseActivity. A remote url starts playing only when the device is not on mobile
 * data. Playback pauses and resumes with the activity, and all players are released when it is
 * destroyed.
 */
package com.quavitix.jubajia.ui.release;

import android.os.Bundle;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseActivity;

/**
 * 预览视频界面
 */
public class ReleaseVideoActivity extends BaseActivity {

    TextView barMenuRight2;
    JzvdStd videoPlayer;

    private String url;
    private String path;

    @Override
    protected Object getLayout() {
        return R.layout.activity_release_video;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        path = getIntent().getStringExtra("path");
        url = getIntent().getStringExtra("url");
        // With neither extra there is nothing to play, so the screen shows an error and closes.
        if (path == null && url == null) {
            showToast(getString(R.string.error));
            finish();
        }
        setTitle("");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initPlay() {
        // Turns off the player's saved playback progress.
        Jzvd.SAVE_PROGRESS = false;
        if (path != null) {
            videoPlayer.setUp(path, "", Jzvd.SCREEN_NORMAL);
            barMenuRight2.setTextColor(ColorUtils.getColor(R.color.color_FE2844));
            barMenuRight2.setText(getString(R.string.delete));
            videoPlayer.startVideo();
        } else if (url != null) {
            videoPlayer.setUp(url, "", Jzvd.SCREEN_NORMAL);
            // A remote video waits for the user to press play while the device is on mobile data.
            if (!NetworkUtils.isMobileData()) {
                videoPlayer.startVideo();
            }
        }
    }

    public void onViewClicked() {
        // Returns 102 in every mode; ReleaseActivity treats it, under request code 100, as a
        // request to clear the picked video.
        setResult(102);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the player uses the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        Jzvd.releaseAllVideos();
    }
}

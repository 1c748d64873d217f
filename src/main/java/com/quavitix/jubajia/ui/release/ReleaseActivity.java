/*
 * Builds and sends a post made of a video, up to six pictures or text alone. The launch intent's
 * "type" picks the mode, and the picker results come back through onActivityResult into
 * mReleaseBeanList, which the grid adapter shows; an entry without a path acts as the add cell and
 * is kept last. Pressing send uploads the pictures one at a time, or compresses a video over 5 MB,
 * uploads it and then uploads a cover frame cut from it. Only after those uploads finish does
 * uploadData post the text together with the addresses gathered in mPathList. The sub-account list
 * is loaded in initData, and tapping the footer picks one of its entries at random for a video
 * post.
 */
package com.quavitix.jubajia.ui.release;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.ReleaseAdapter;
import com.quavitix.jubajia.bean.ReleaseBean;
import com.quavitix.jubajia.bean.SubAccountBean;
import com.quavitix.jubajia.constant.OnDZHttpImgListener;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.utils.BitmapUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频 图片发布
 */
public class ReleaseActivity extends BaseActivity {

    /**
     * type == 0       未选定
     * type == 1       视频选定
     * type == 2       照片选定
     * type == 3       文字选定
     */

    private int type;
    /**
     * Short side over long side of the picked video, set in onActivityResult: a square video gives
     * 1, and 1080×1920 gives 0.5625.
     */
    private double proportion;
    /**
     * Starts as the picked video's pixel size; updateImage(String) overwrites both values with the
     * scaled cover size that is then posted.
     */
    private int videoImageWidth;
    private int videoImageHeight;
    /**
     * The string returned in "data" after the cover upload, sent as "img" in a video post.
     */
    private String videoImage;

    /**
     * Left package-private so that ReleaseActivity_ViewBinding can assign these two fields.
     */
    TextView barMenuRight2;
    RecyclerView baseRecyclerView;
    private EditText etIdea;
    private ImageView ivSubAccountHead;
    private TextView tvSubAccountName;
    private LinearLayout llChooseSort;

    /**
     * Grid entries in display order; an entry whose path is null is the add cell and sits at the
     * end.
     */
    private List<ReleaseBean> mReleaseBeanList = new ArrayList<>();
    private ReleaseAdapter mReleaseAdapter = new ReleaseAdapter(null);
    /**
     * Upload answers in order: for a video, the video address comes first; for pictures, one
     * address per picture.
     */
    private List<String> mPathList = new ArrayList<>();
    /**
     * Replaced as a whole by the chooseSubAccount answer, so it stays empty until that request
     * succeeds.
     */
    private List<SubAccountBean> mSubAccount = new ArrayList<>();
    private int randomIndex;
    /**
     * The chosen sub-account that goes with a video post; -1 and empty strings until putSubAccount
     * picks one.
     */
    private int sonId = -1;
    private String sonName = "";
    private String sonImg = "";

    @Override
    protected Object getLayout() {
        return R.layout.activity_release;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra gives 0, which accordTypeSelect rejects by closing the screen.
        type = getIntent().getIntExtra("type", 0);
        // Opens the picker as soon as the screen starts in video or picture mode.
        accordTypeSelect();
        setTitle("");
        barMenuRight2.setText(getString(R.string.send));
        baseRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        baseRecyclerView.setAdapter(mReleaseAdapter);
    }

    @Override
    protected void initListener() {
        mReleaseAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_delete) {
                // After a removal in picture mode, the add cell is appended again only when the
                // last entry still has a path, meaning the list was full without one: 6 pictures
                // minus 1 leaves 5, so an add cell becomes the sixth entry.
                mReleaseBeanList.remove(position);
                if (type == 2 && mReleaseBeanList.size() < 6 && mReleaseBeanList.get(mReleaseBeanList.size() - 1).getPath() != null) {
                    mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
                }
                mReleaseAdapter.setNewData(mReleaseBeanList);
            } else if (view.getId() == R.id.iv_release) {
                // Tapping the trailing path-less entry reopens the picker; tapping a video opens
                // its preview instead.
                if (position == mReleaseBeanList.size() - 1 && mReleaseBeanList.get(position).getPath() == null) {//点击添加
                    accordTypeSelect();
                } else if (type == 1) {
                    Intent intent = new Intent(this, ReleaseVideoActivity.class);
                    intent.putExtra("path", mReleaseBeanList.get(position).getPath());
                    // The preview returns result code 102 to ask for deletion, which
                    // onActivityResult handles under request code 100.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    protected void initPlay() {
        // etIdea and the footer fields are set only while these views are built, so they stay null
        // until this runs.
        mReleaseAdapter.addHeaderView(getHeaderView());
        mReleaseAdapter.addFooterView(getFooterView());
    }

    @Override
    protected void initData() {
        // Fetches the sub-account list in advance, so the footer tap can choose from it without
        // waiting.
        chooseSubAccount(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data first drops the last entry, expected to be the add cell, so new
        // media is appended before it is re-added.
        if (data != null && mReleaseBeanList.size() > 0 && mReleaseBeanList.size() <= 6) {
            mReleaseBeanList.remove(mReleaseBeanList.size() - 1);
        }
        // Result from the picture picker; the compressed copy is used when the picker made one.
        if (requestCode == 188 && data != null) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                mReleaseBeanList.add(new ReleaseBean(2, media.isCompressed() ? media.getCompressPath() : media.getPath()));
            }
            // The add cell comes back only below six entries: 2 old plus 3 new pictures gives 5,
            // so it is appended; 6 pictures leaves none.
            if (mReleaseBeanList.size() < 6) {
                mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
            }
            mReleaseAdapter.setNewData(mReleaseBeanList);
        } else if (requestCode == 909 && data != null) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                videoImageWidth = media.getWidth();
                videoImageHeight = media.getHeight();
                double width = media.getWidth();
                double height = media.getHeight();
                // For 1080×1920 this gives 1080 / 1920 = 0.5625, whatever the orientation.
                proportion = (Math.min(width, height) / Math.max(width, height));
                mReleaseBeanList.add(new ReleaseBean(1, media.getPath()));
            }
            mReleaseAdapter.setNewData(mReleaseBeanList);
        } else if (requestCode == 100 && resultCode == 102) {//返回删除视频
            mReleaseBeanList.clear();
            mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
            mReleaseAdapter.setNewData(mReleaseBeanList);
        }
    }

    /**
     * 按类型打开视频或图片选择
     */
    private void accordTypeSelect() {
        // Mode 0 has nothing to pick, so the screen shows an error and closes.
        if (type == 0) {
            showToast(getString(R.string.error));
            finish();
        }
        //(视频||图片)选定添加语句
        if (type != 3 && mReleaseBeanList.size() == 0) {
            mReleaseBeanList.add(new ReleaseBean());
            mReleaseAdapter.setNewData(mReleaseBeanList);
        }
        if (type == 1) {//视频
            chooseVideo(this);

        } else if (type == 2) {//图片
            // Asks for as many pictures as fit beside the add cell: with only the add cell the
            // count is 7 − 1 = 6, and with 3 pictures plus the add cell it is 7 − 4 = 3, so the
            // total stays at 6.
            chooseImg(this, 7 - mReleaseBeanList.size());
        }

    }

    /**
     * header
     */
    private View getHeaderView() {
        // Inflated without attaching, because the adapter adds it as a header itself.
        View headerView = getLayoutInflater().inflate(R.layout.item_release_header_view, baseRecyclerView, false);
        etIdea = headerView.findViewById(R.id.et_idea);
        return headerView;
    }

    /**
     * footer
     */
    private View getFooterView() {
        View footerView = getLayoutInflater().inflate(R.layout.item_release_footer_view, baseRecyclerView, false);
        llChooseSort = footerView.findViewById(R.id.ll_choose_sort);
        // The sort chooser in the footer is hidden on this screen.
        llChooseSort.setVisibility(View.GONE);
        ivSubAccountHead = footerView.findViewById(R.id.iv_sub_account_head);
        tvSubAccountName = footerView.findViewById(R.id.tx_sub_account_name);
        footerView.findViewById(R.id.ll_choose_subaccount).setOnClickListener(view -> {
            KeyboardUtils.hideSoftInput(this);
            putSubAccount();
        });
        return footerView;
    }


    private void putSubAccount() {
        // Empty while the list request is still pending or after it has failed.
        if (mSubAccount.isEmpty()) {
            showToast("请检查网络后重新选择");
        } else {
            // Logs the previous choice before a new one replaces it.
            LogI("ShootRelease-chooseSubAccount-name", sonName);
            LogI("ShootRelease-chooseSubAccount-img", sonImg);
            // Picks an index uniformly from 0 to size − 1.
            randomIndex = (int) (Math.random() * mSubAccount.size());
            // Name, image and id are all read from the same index, so they describe one
            // sub-account.
            sonName = mSubAccount.get(randomIndex).getName();
            sonImg = mSubAccount.get(randomIndex).getImg();
            sonId = mSubAccount.get(randomIndex).getId();
            tvSubAccountName.setText(sonName);
            Glide.with(this).load(sonImg).into(ivSubAccountHead);
            ivSubAccountHead.setVisibility(View.VISIBLE);
        }
    }

    public void onViewClicked() {
        // isOnclick is cleared at the start of a send and set again on the error paths shown here,
        // which blocks a second send while one is running.
        if (!isOnclick) {
            showToast(getString(R.string.uploading));
            return;
        }
        if (TextUtils.isEmpty(etIdea.getText())) {
            showToast(getString(R.string.dynamic_content_is_null_tip));
            return;
        }
        // With no media, or only the add cell, the post goes out as text whatever mode the screen
        // was opened in.
        if (mReleaseBeanList.size() == 0 || mReleaseBeanList.get(0).getPath() == null) {
            type = 3;
        }
        isOnclick = false;
        if (type == 1) {//视频
            updateVideo();
        } else if (type == 2) {//图片
            // Starts the chain of picture uploads at the first entry.
            updateImage(0);
        } else if (type == 3) {//文字
            uploadData();
        } else {
            showToast(getString(R.string.error));
        }
    }

    //发布
    private void uploadData() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // The mode is sent as video_class: 1 video, 2 pictures, 3 text.
        map.put("video_class", type);
        map.put("content", etIdea.getText().toString());
        // A video post carries the video address, the cover with its scaled size, and the chosen
        // sub-account.
        if (type == 1) {
            map.put("video", mPathList.get(0));
            map.put("img", videoImage);
            map.put("img_wight", videoImageWidth);
            map.put("img_height", videoImageHeight);
            map.put("fic_id", sonId);
            map.put("fic_name", sonName);
            map.put("fic_img", sonImg);
        } else {
            // Joins the addresses with commas in upload order: three answers a, b and c become
            // "a,b,c", and a text post with no uploads gives an empty builder.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, size = mPathList.size(); i < size; i++) {
                if (i == size - 1) {
                    stringBuilder.append(mPathList.get(i));
                } else {
                    stringBuilder.append(mPathList.get(i)).append(",");
                }
            }
            map.put("img", stringBuilder);
        }
        request("user_video/addVideo", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject response) {
                // The server's msg is shown when present, otherwise a default success text; the
                // screen closes in both cases.
                if (response.get("msg") != null) {
                    String msg = response.get("msg").getAsString();
                    showToast(msg);
                } else {
                    showToast(getString(R.string.published_successful));
                }
                finish();
            }

            @Override
            public void onFailed(JsonObject response) {
            }
        });
    }

    //图片逐张转为base64上传，全部完成后发布
    private void updateImage(final int position) {
        // Uploads one picture per call and recurses on success, so the uploads run one after
        // another. It stops at the add cell (an entry without a path) and never goes past index 6.
        if (position == 6 || position >= mReleaseBeanList.size() || mReleaseBeanList.get(position).getPath() == null) {
            uploadData();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The picture is sent as a Base64 string under "img".
        map.put("img", BitmapUtils.postImageToBase64(mReleaseBeanList.get(position).getPath()));
        updateField(position, map, new OnDZHttpImgListener() {
            @Override
            public void onSucceed(int index, JsonObject response) {
                // Stores the returned address at the index handed to the listener, then moves on
                // to the next entry.
                mPathList.add(index, response.get("data").getAsString());
                updateImage(position + 1);
            }

            @Override
            public void onFailed(JsonObject response) {

            }
        });
    }

    /**
     * 上传视频
     */
    private void updateVideo() {
        // Files over 5 × 1024 × 1024 = 5,242,880 bytes are compressed before upload; smaller ones
        // go up as they are.
        showLoading(getString(R.string.video_uploading));
        File file = new File((mReleaseBeanList.get(0).getPath()));
        if (file.length() > 5 * 1024 * 1024) {
            final File desFile;
            try {
                // The compressed copy is written to a "phoenix" folder under the public DCIM
                // directory; if the temp file can't be created, the upload stops here.
                File DCIMFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "phoenix");
                DCIMFile.mkdir();
                desFile = File.createTempFile("compress", ".mp4", DCIMFile);
            } catch (IOException e) {
                showToast("Failed to create temporary file.");
                hiddLoading();
                return;
            }
            VideoCompressor.Listener listener = new VideoCompressor.Listener() {
                @Override
                public void onTranscodeProgress(double progress) {
                    Log.i("tag", "onTranscodeProgress: " + progress);
                }

                @Override
                public void onTranscodeCompleted() {
                    String localVideoPath = desFile.getAbsolutePath();
                    // From here on the first entry points to the compressed file, so the upload
                    // and the cover frame both use it.
                    mReleaseBeanList.get(0).setPath(localVideoPath);
                    updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                        @Override
                        public void onSucceed(int position, JsonObject response) {
                            showLoading();
                            // Becomes the first mPathList entry, which uploadData sends as
                            // "video"; the cover is cut from the same file next.
                            mPathList.add(response.get("data").getAsString());
                            updateImage(mReleaseBeanList.get(0).getPath());
                        }

                        @Override
                        public void onFailed(JsonObject response) {

                        }
                    });
                }

                @Override
                public void onTranscodeCanceled() {
                    Log.i("tag", "onTranscodeCanceled: ");
                    hiddLoading();
                }

                @Override
                public void onTranscodeFailed(Exception exception) {
                    Log.i("tag", "onTranscodeFailed: " + exception);
                    // When compression fails, the original is still uploaded if it is at most 20 ×
                    // 1024 × 1024 = 20,971,520 bytes. Otherwise the upload stops with a tip, and the
                    // user may send again.
                    if (new File(mReleaseBeanList.get(0).getPath()).length() > 20 * 1024 * 1024) {
                        showToast(StringUtils.getString(R.string.video_compression_failed_tip));
                        isOnclick = true;
                        hiddLoading();
                    } else {
                        updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                            @Override
                            public void onSucceed(int position, JsonObject response) {
                                showLoading();
                                mPathList.add(response.get("data").getAsString());
                                updateImage(mReleaseBeanList.get(0).getPath());
                            }

                            @Override
                            public void onFailed(JsonObject response) {

                            }
                        });
                    }
                }
            };
            // Transcodes to the 960×540 export preset; if the job can't start, the send button is
            // enabled again.
            try {
                VideoCompressor
                        .with()
                        .asyncTranscodeVideo(mReleaseBeanList.get(0).getPath(), desFile.getAbsolutePath(), MediaFormatStrategyPresets.createExportPreset960x540Strategy(), listener);
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.error));
                isOnclick = true;
                hiddLoading();
            }
        } else {
            // Videos of 5 MB or less skip compression and take the same upload-then-cover path.
            updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                @Override
                public void onSucceed(int position, JsonObject response) {
                    showLoading();
                    mPathList.add(response.get("data").getAsString());
                    updateImage(mReleaseBeanList.get(0).getPath());
                }

                @Override
                public void onFailed(JsonObject response) {

                }
            });
        }
    }

    /**
     * 上传视频 封面
     */
    private void updateImage(String path) {
        // Shrinks the short side under 1000 and the long side under 1000 / proportion. For
        // 1920×1080 at 0.5625, the width limit is about 1777, so the width goes 1920 → 1080, and
        // the height goes 1080 → 607.5 → 607.
        boolean portrait = videoImageWidth <= videoImageHeight;
        videoImageWidth = setLogoWidthHeight(videoImageWidth, portrait ? 1000 : (int) (1000 / proportion));
        videoImageHeight = setLogoWidthHeight(videoImageHeight, portrait ? (int) (1000 / proportion) : 1000);
        // The frame is scaled and cropped to the limited size before it is encoded.
        Bitmap videoThumbnail = getVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND, videoImageWidth, videoImageHeight);
        // No frame could be decoded from the file, so there is no cover to send.
        if (videoThumbnail == null) {
            showToast(getString(R.string.error));
            isOnclick = true;
            hiddLoading();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The bitmap is recycled right after encoding, since only its Base64 string is sent.
        map.put("img", BitmapUtils.bitmapToStr64(videoThumbnail));
        videoThumbnail.recycle();
        updateField(0, map, new OnDZHttpImgListener() {
            @Override
            public void onSucceed(int position, JsonObject response) {
                // Keeps the cover address, then posts the whole entry.
                videoImage = response.get("data").getAsString();
                uploadData();
            }

            @Override
            public void onFailed(JsonObject response) {

            }
        });
    }


    //获取可选的子账号列表
    private void chooseSubAccount(int firstNum) {
        Map<String, Object> map = new HashMap<>();
        map.put("first_num", firstNum);
        map.put("num", 20);
        request("confing/getFictitious", map, new OnDZHttpListener() {

            @Override
            public void onSucceed(JsonObject response) {
                LogI("chooseSubAccount-接口返回成功", response.get("data").toString());
                // The answer's data array is parsed into SubAccountBean objects and replaces
                // mSubAccount.
                mSubAccount = mGson.fromJson(response.get("data").getAsJsonArray(), new TypeToken<List<SubAccountBean>>() {
                }.getType());


            }

            @Override
            public void onFailed(JsonObject response) {

            }
        });
    }


    /**
     * Multiplies the value by proportion until it drops below the limit, then returns the smaller
     * of the two as an int: 4000 with limit 1000 and proportion 0.5 goes 4000 → 2000 → 1000 → 500,
     * which is returned.
     */
    public int setLogoWidthHeight(double videoImageWidth, int i) {
        // A proportion of 1 (a square video), or none when the size is unknown, can't shrink the
        // value, so it stops at the limit.
        if (videoImageWidth < i || !(proportion < 1)) {
            return (int) Math.min(videoImageWidth, i);
        } else {
            return setLogoWidthHeight(videoImageWidth * proportion, i);
        }

    }

    /**
     * Decodes one frame of the video; when both sizes are positive, it scales and crops that frame
     * to them, and the first bitmap is recycled by the option passed.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int kind, int width, int height) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (width > 0 && height > 0) {
            // 通过ThumbnailUtils来创建缩略图
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}

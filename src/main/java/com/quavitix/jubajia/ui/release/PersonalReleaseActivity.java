/*
 * Builds and sends a post that is either one video (type 1), up to six images (type 2) or text
 * only (type 3), with a category and a randomly picked sub-account. initView reads the type from
 * the intent and opens the media picker, and onActivityResult fills mReleaseBeanList, whose last
 * item is an empty placeholder with a null path while there is room for more images. The send
 * button calls onViewClicked, which uploads each image in turn, or the video (compressed above 5
 * MB) and then a cover frame. Each server path goes into mPathList, and uploadData then posts the
 * text together with those paths. getCate and chooseSubAccount fill the category and sub-account
 * lists asynchronously, and isOnclick blocks a second send while one is in progress.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.ReleaseAdapter;
import com.quavitix.jubajia.bean.ReleaseBean;
import com.quavitix.jubajia.bean.SortBean;
import com.quavitix.jubajia.bean.SubAccountBean;
import com.quavitix.jubajia.constant.OnDZHttpImgListener;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.utils.BitmapUtils;
import com.quavitix.jubajia.utils.VerificationCountDownTimer;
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
 * 图片/小视频发布页
 */
public class PersonalReleaseActivity extends BaseActivity {
    /**
     * Grid items in display order; a ReleaseBean with a null path is the "add more" tile and is
     * only ever kept at the end of the list.
     */
    private List<ReleaseBean> mReleaseBeanList = new ArrayList<>();
    private ReleaseAdapter mReleaseAdapter = new ReleaseAdapter(null);
    /**
     * Server paths returned by the uploads, in order; uploadData sends the first one for a video
     * and all of them, comma-joined, for images.
     */
    private List<String> mPathList = new ArrayList<>();
    private List<SubAccountBean> mSubAccount = new ArrayList<>();
    private List<SortBean> mSorts = new ArrayList<>();
    /**
     * Category names for the picker, index-aligned with mSorts so a picked option index selects
     * the matching SortBean.
     */
    private List<String> mSort = new ArrayList<>();
    /**
     * Stays -1 and the name and image stay empty until putSubAccount picks an account.
     */
    private int sonId = -1;
    private String sonName = "";
    private String sonImg = "";
    private String opt1id;
    private String opt1tx;
    /**
     * Short side divided by long side of the chosen video, in (0, 1]; it stays 0 until a video
     * result arrives.
     */
    private double proportion;
    private VerificationCountDownTimer verificationCountDownTimer;
    /**
     * 1 video, 2 images, 3 text only; 0 means the intent carried no type.
     */
    private int type;
    private ArrayAdapter<String> adapter;
    private int randomIndex;
    TextView barMenuRight2;
    RecyclerView baseRecyclerView;
    private EditText etIdea;
    private TextView tvChooseSort;
    private TextView tvSubAccountName;
    private ImageView ivSubAccountHead;
    private int videoImageWidth;
    private int videoImageHeight;
    private String videoImage;
    protected SubAccountBean mSubAccountBean = null;
    @Override
    protected Object getLayout() {
        return R.layout.activity_release;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        // A missing "type" extra gives 0, which makes accordTypeSelect show an error and finish.
        type = getIntent().getIntExtra("type", 0);
        // Opens the picker immediately on entry and seeds the placeholder item the grid shows.
        accordTypeSelect();
        setTitle("");
        barMenuRight2.setText(getString(R.string.send));
        baseRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        baseRecyclerView.setAdapter(mReleaseAdapter);
    }

    @Override
    protected void initData() {
        // Both requests are asynchronous, so the category and sub-account lists are empty until
        // they answer; the pickers check for that.
        getCate();
        // Sends first_num 1 together with a fixed num of 20.
        chooseSubAccount(1);
    }

    @Override
    protected void initPlay() {
        // These assign etIdea and the footer views, which onViewClicked and the pickers use later.
        mReleaseAdapter.addHeaderView(getHeaderView());
        mReleaseAdapter.addFooterView(getFooterView());
    }

    @Override
    protected void initListener() {
        mReleaseAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The adapter position is used directly as the list index.
            if (view.getId() == R.id.iv_delete) {
                mReleaseBeanList.remove(position);
                // For images, a placeholder is put back after a delete when the last item is a
                // real image. For example, deleting one of six images leaves five and restores the
                // add tile.
                if (type == 2 && mReleaseBeanList.size() < 6) {
                    if (mReleaseBeanList.get(mReleaseBeanList.size() - 1).getPath() != null) {
                        mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
                    }
                }
                mReleaseAdapter.setNewData(mReleaseBeanList);
            } else if (view.getId() == R.id.iv_release) {
                // A tap on the trailing null-path item reopens the picker. A tap on a video opens
                // ReleaseVideoActivity, whose result arrives under request code 100.
                if (position == mReleaseBeanList.size() - 1 && (mReleaseBeanList.get(position).getPath() == null)) {
                    accordTypeSelect();
                } else {
                    if (type == 1) {
                        Intent intent = new Intent(this, ReleaseVideoActivity.class);
                        intent.putExtra("path", mReleaseBeanList.get(position).getPath());
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data first drops the last item, the placeholder, so new picks are appended
        // after existing images; the placeholder is added back below when there is room.
        if (data != null) {
            if (mReleaseBeanList.size() > 0 && mReleaseBeanList.size() <= 6) {
                mReleaseBeanList.remove(mReleaseBeanList.size() - 1);
            }
        }
        if (requestCode == 188 && data != null) {
            // 图片选择结果回调
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia image : images) {
                // The compressed copy is used when the picker produced one.
                mReleaseBeanList.add(new ReleaseBean(2,
                        image.isCompressed() ? image.getCompressPath() : image.getPath()));
            }
            // The add tile comes back only below six items. For example, four existing images plus
            // two picked gives six, so no tile is added.
            if (mReleaseBeanList.size() < 6) {
                mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
            }
            mReleaseAdapter.setNewData(mReleaseBeanList);
        } else if (requestCode == 909 && data != null) {
            // A video result records the pixel size and proportion; with several items, the last
            // one's values are kept.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                videoImageWidth = media.getWidth();
                videoImageHeight = media.getHeight();
                double width = media.getWidth();
                double height = media.getHeight();
                // For 1080x1920 this gives 1080 / 1920 = 0.5625, the same as for 1920x1080.
                proportion = Math.min(width, height) / Math.max(width, height);
            }
            for (LocalMedia media : selectList) {
                mReleaseBeanList.add(new ReleaseBean(1, media.getPath()));
            }
            mReleaseAdapter.setNewData(mReleaseBeanList);

        } else if (requestCode == 100 && resultCode == 102) {
            mReleaseBeanList.clear();
            mReleaseBeanList.add(mReleaseBeanList.size(), new ReleaseBean());
            mReleaseAdapter.setNewData(mReleaseBeanList);
        }
    }

    private void accordTypeSelect() {
        if (type == 0) {
            showToast(getString(R.string.error));
            finish();
        }
        // Text-only posts show no tiles; every other type needs at least the placeholder.
        if (type != 3) {
            if (mReleaseBeanList.size() == 0) {
                mReleaseBeanList.add(new ReleaseBean());
                mReleaseAdapter.setNewData(mReleaseBeanList);
            }
        }
        if (type == 1) {
            chooseVideo(this);
        } else if (type == 2) {
            // The size counts the placeholder, so 7 - size is the number of images still allowed
            // out of six. For example, two images plus the placeholder gives 7 - 3 = 4.
            chooseImg(this, 7 - mReleaseBeanList.size());
        }
    }

    private View getHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.item_release_header_view,
                baseRecyclerView, false);
        etIdea = headerView.findViewById(R.id.et_idea);
        return headerView;
    }

    private View getFooterView() {
        View footerView = getLayoutInflater().inflate(R.layout.item_release_footer_view,
                baseRecyclerView, false);
        ivSubAccountHead = footerView.findViewById(R.id.iv_sub_account_head);
        tvSubAccountName = footerView.findViewById(R.id.tx_sub_account_name);
        tvChooseSort = footerView.findViewById(R.id.tx_choose_sort);
        footerView.findViewById(R.id.ll_choose_sort).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(this);
            showOptionsPickerView();

        });
        footerView.findViewById(R.id.ll_choose_subaccount).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(this);
            putSubAccount();
        });
        return footerView;
    }

    private void putSubAccount() {
        // Empty until chooseSubAccount's request succeeds.
        if (mSubAccount.isEmpty()) {
            showToast("请检查网络后重新选择");
            return;
        }
        // Logs the previous choice before it is overwritten.
        LogI("ShootRelease-chooseSubAccount-name", sonName);
        LogI("ShootRelease-chooseSubAccount-img", sonImg);
        // Math.random() is in [0, 1), so the index runs from 0 to size - 1; for example, 0 to 19
        // for 20 accounts.
        randomIndex = (int) (Math.random() * mSubAccount.size());
        sonName = mSubAccount.get(randomIndex).getName();
        sonImg = mSubAccount.get(randomIndex).getImg();
        sonId = mSubAccount.get(randomIndex).getId();
        tvSubAccountName.setText(sonName);
        Glide.with(this).load(sonImg).into(ivSubAccountHead);
        ivSubAccountHead.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the send button through the view binding; isOnclick is false while an earlier send
     * is still uploading.
     */
    public void onViewClicked() {
        if (!isOnclick) {
            showToast(getString(R.string.uploading));
            return;
        }
        if (TextUtils.isEmpty(etIdea.getText())) {
            showToast(getString(R.string.dynamic_content_is_null_tip));
            return;
        }
        // With no real media the post falls back to text only, and type stays 3 after that.
        if (mReleaseBeanList.size() == 0 || mReleaseBeanList.get(0).getPath() == null) {
            type = 3;
        }
        // Cleared here so repeat taps are ignored; the video failure paths set it back to true so
        // the user can retry.
        isOnclick = false;
        if (type == 1) {
            updateVideo();
        } else if (type == 2) {
            updateImage(0);
        } else if (type == 3) {
            uploadData();
        } else {
            showToast(getString(R.string.error));
        }
    }

    private void uploadData() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // The server receives the post kind as video_class; a text-only post takes the else branch
        // with an empty mPathList, which gives an empty img.
        map.put("video_class", type);
        map.put("content", etIdea.getText().toString());
        if (type == 1) {
            map.put("video", mPathList.get(0));
            map.put("fic_id", sonId);
            map.put("fic_name", sonName);
            map.put("fic_img", sonImg);
            map.put("cate_id", opt1id);
            // videoImage and the size fields were set by the cover upload in updateImage(String),
            // which runs before this.
            map.put("img", videoImage);
            map.put("img_wight", videoImageWidth);
            map.put("img_height", videoImageHeight);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, size = mPathList.size(); i < size; i++) {
                // Separators go only between entries, so [a, b, c] becomes "a,b,c".
                if (i == size - 1) {
                    stringBuilder.append(mPathList.get(i));
                } else {
                    stringBuilder.append(mPathList.get(i));
                    stringBuilder.append(",");
                }
            }
            map.put("img", stringBuilder);
        }
        request("user_video/addUserVideo", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject result) {
                if (result.get("msg") != null) {
                    String msg = result.get("msg").getAsString();
                    showToast(msg);
                } else {
                    showToast(getString(R.string.published_successful));
                }
                // The screen closes after any success, showing the server's msg when there is one
                // and the default text otherwise.
                finish();
            }

            @Override
            public void onFailed(JsonObject result) {
            }
        });
    }

    /**
     * 多图逐一上传
     */
    private void updateImage(final int position) {
        // 最多 6 张，遇到末尾的空占位项即停止
        if (position == 6 || position >= mReleaseBeanList.size()
                || mReleaseBeanList.get(position).getPath() == null) {
            // Ends the chain: all real images are uploaded, so the post itself can be sent.
            uploadData();
        } else {
            Map<String, Object> map = new HashMap<>();
            // Each image is sent Base64-encoded, one request at a time.
            map.put("img", BitmapUtils.postImageToBase64(mReleaseBeanList.get(position).getPath()));
            updateField(position, map, new OnDZHttpImgListener() {

                @Override
                public void onSucceed(int i, JsonObject result) {
                    // Each success starts the next upload, so the results land in picture order;
                    // for example, position 2 is stored only after positions 0 and 1.
                    mPathList.add(i, result.get("data").getAsString());
                    updateImage(position + 1);
                }

                @Override
                public void onFailed(JsonObject result) {
                }

            });
        }
    }

    /**
     * 上传视频，超过 5MB 时先压缩
     */
    private void updateVideo() {
        showLoading(getString(R.string.video_uploading));
        // 5 * 1024 * 1024 is 5,242,880 bytes; smaller files skip compression.
        if (new File(mReleaseBeanList.get(0).getPath()).length() > 5 * 1024 * 1024) {
            File compressOutFile;
            try {
                File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "phoenix");
                // The return value is ignored, so a folder that already exists is fine.
                movies.mkdir();
                // The temp file name starts with "compress" and ends with ".mp4", with a generated
                // part between them.
                compressOutFile = File.createTempFile("compress", ".mp4", movies);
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
                    String path = compressOutFile.getAbsolutePath();
                    // The item now points at the compressed file, so the upload and the cover
                    // frame both read it.
                    mReleaseBeanList.get(0).setPath(path);
                    // Uploads the video file, stores its server path as mPathList[0], and then
                    // moves on to the cover.
                    updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                        @Override
                        public void onSucceed(int code, JsonObject result) {
                            // Replaces the video-uploading message with the plain loading view for
                            // the cover step.
                            showLoading();
                            mPathList.add(result.get("data").getAsString());
                            updateImage(mReleaseBeanList.get(0).getPath());
                        }

                        @Override
                        public void onFailed(JsonObject result) {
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
                    // If compression fails, the original is still uploaded when it is at most 20
                    // MiB (20,971,520 bytes). Otherwise it stops with a tip, and the user may send
                    // again.
                    int maxSize = 20 * 1024 * 1024;
                    if (new File(mReleaseBeanList.get(0).getPath()).length() > maxSize) {
                        showToast(StringUtils.getString(R.string.video_compression_failed_tip));
                        isOnclick = true;
                        hiddLoading();
                    } else {
                        updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                            @Override
                            public void onSucceed(int code, JsonObject result) {
                                showLoading();
                                mPathList.add(result.get("data").getAsString());
                                updateImage(mReleaseBeanList.get(0).getPath());
                            }

                            @Override
                            public void onFailed(JsonObject result) {
                            }
                        });
                    }
                }
            };
            try {
                // The source is transcoded to a 960x540 preset, and the listener above takes each
                // outcome.
                VideoCompressor.with().asyncTranscodeVideo(mReleaseBeanList.get(0).getPath(), compressOutFile.getAbsolutePath(),
                        MediaFormatStrategyPresets.createExportPreset960x540Strategy(), listener);
            } catch (IOException e) {
                e.printStackTrace();
                showToast(getString(R.string.error));
                isOnclick = true;
                hiddLoading();
            }
        } else {
            // Files of at most 5 MB are uploaded as they are and then go through the same cover
            // step.
            updateField(new File(mReleaseBeanList.get(0).getPath()), new OnDZHttpImgListener() {
                @Override
                public void onSucceed(int code, JsonObject result) {
                    showLoading();
                    mPathList.add(result.get("data").getAsString());
                    updateImage(mReleaseBeanList.get(0).getPath());
                }

                @Override
                public void onFailed(JsonObject result) {
                }
            });
        }


    }

    /**
     * 上传封面
     *
     * @param filePath 视频的路径
     */
    private void updateImage(String filePath) {
        // Shrinks by proportion until under the limits: 1000 for the short side, 1000 / proportion
        // for the long one. For 1080x1920 at 0.5625, width 1080 becomes 607. The height limit is
        // (int)(1000 / 0.5625) = 1777, so height 1920 becomes 1080. 1920x1080 becomes 1080x607.
        boolean portrait = videoImageWidth <= videoImageHeight;
        videoImageWidth = setLogoWidthHeight(videoImageWidth, portrait ? 1000 : (int) (1000 / proportion));
        videoImageHeight = setLogoWidthHeight(videoImageHeight, portrait ? (int) (1000 / proportion) : 1000);
        // Overwrites the stored size with the shrunk one, which uploadData then sends as the
        // cover's width and height.
        Bitmap bitmap = getVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND, videoImageWidth, videoImageHeight);
        // No frame could be decoded from the file, so there is no cover to send.
        if (bitmap == null) {
            showToast(getString(R.string.error));
            isOnclick = true;
            hiddLoading();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // The frame is encoded before recycle() frees its pixels.
        map.put("img", BitmapUtils.bitmapToStr64(bitmap));
        bitmap.recycle();
        updateField(0, map, new OnDZHttpImgListener() {
            @Override
            public void onSucceed(int i, JsonObject result) {
                // The cover's server path is stored, and only then is the post sent.
                videoImage = result.get("data").getAsString();
                uploadData();
            }

            @Override
            public void onFailed(JsonObject result) {
            }
        });
    }

    /**
     * 获取分类
     */
    private void getCate() {
        Map<String, Object> mMap = new HashMap<>();
        LogI("personalFragment", "调用接口confing/getCate");
        request("confing/getCate", mMap, new OnDZHttpListener() {

            @Override
            public void onSucceed(JsonObject result) {
                // Replaces mSorts and appends each name to mSort in the same order, so picker
                // indexes match.
                mSorts = mGson.fromJson(result.get("data").getAsJsonArray(), new TypeToken<List<SortBean>>() {
                }.getType());
                for (int i = 0; i < mSorts.size(); i++) {
                    mSort.add(mSorts.get(i).getName());
                }
            }

            @Override
            public void onFailed(JsonObject result) {
            }
        });
    }

    /**
     * 选择俊帅马甲
     */
    private void chooseSubAccount(int first_num) {
        Map<String, Object> map = new HashMap<>();
        map.put("first_num", first_num);
        map.put("num", 20);
        request("confing/getFictitious", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject result) {
                LogI("chooseSubAccount-接口返回成功", result.get("data").toString());
                // Replaces the whole list with the returned page, which putSubAccount draws from.
                mSubAccount = mGson.fromJson(result.get("data").getAsJsonArray(), new TypeToken<List<SubAccountBean>>() {
                }.getType());
            }

            @Override
            public void onFailed(JsonObject result) {
            }
        });
    }

    /**
     * 返回图片的logo在各宽高时，对应的像素
     */
    public int setLogoWidthHeight(double value, int inValue) {
        // A proportion of 1 (a square video), or none when the size is unknown, can't shrink the
        // value, so it stops at the limit.
        if (value < inValue || !(proportion < 1)) {
            return (int) Math.min(value, inValue);
        } else {
            // Shrinks once and tries again. For example, 4000 with limit 1000 at proportion 0.5
            // becomes 2000 and then 1000; since 1000 is not below 1000, it becomes 500, which is
            // returned.
            value *= proportion;
            return setLogoWidthHeight(value, inValue);
        }
    }

    /**
     * 获取视频的缩略图
     * <p>
     * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
     * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
     *
     * @param videoPath 视频的路径
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @return 指定大小的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int kind, int width, int height) {
        // Returns null when no frame can be decoded, which the cover step checks.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (width > 0 && height > 0) {
            // OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled copy exists; a width
            // or height of 0 or less keeps the unscaled frame.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 弹出选择分类窗口
     */
    private void showOptionsPickerView() {
        // Nothing is shown until getCate has answered.
        if (mSorts.size() == 0) {
            return;
        }
        OptionsPickerView build = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // options1 indexes mSorts and mSort alike, so the shown name and the stored id belong
            // to the same category.
            opt1tx = mSorts.size() > 0 ? mSorts.get(options1).getName() : "";
            opt1id = mSorts.get(options1).getId();
            tvChooseSort.setText(opt1tx);
        }).build();
        build.setPicker(mSort);
        build.show();
    }
}

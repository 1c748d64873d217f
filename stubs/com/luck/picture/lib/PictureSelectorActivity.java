/*
 * Stand-in for PictureSelector (the device's gallery; no usable build is served): a plain picker
 * over the files in the device's picture (or movie) folder. Between the minimum and the maximum
 * may be checked; the confirm button returns them as LocalMedia.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_MIN = "min";
    private final List<File> files = new ArrayList<>();
    private int mimeType;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        // Only files directly inside the public Pictures or Movies folder are listed, whatever
        // their type, while the library queries the media store for images or videos across all
        // folders.
        File folder = Environment.getExternalStoragePublicDirectory(mimeType == PictureMimeType.ofVideo()
                ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        File[] found = folder.listFiles(File::isFile);
        if (found != null) {
            Arrays.sort(found);
            files.addAll(Arrays.asList(found));
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        // No camera entry is offered, though the builder stores EXTRA_CAMERA, while the library
        // shows a camera tile for taking a new picture or video.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> confirm());
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(confirm);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void confirm() {
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        int min = getIntent().getIntExtra(EXTRA_MIN, 0);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                picked.add(toMedia(files.get(i)));
            }
        }
        if (picked.size() < min || picked.size() > max) {
            Toast.makeText(this, "Pick " + min + " to " + max, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, picked));
        finish();
    }

    private LocalMedia toMedia(File file) {
        if (mimeType == PictureMimeType.ofVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                return new LocalMedia(file.getAbsolutePath(),
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (RuntimeException e) {
                return new LocalMedia(file.getAbsolutePath(), 0, 0);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new LocalMedia(file.getAbsolutePath(), options.outWidth, options.outHeight);
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

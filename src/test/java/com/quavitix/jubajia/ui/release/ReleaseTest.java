/*
 * Takes the two release screens, PersonalReleaseActivity and ReleaseActivity, from picked media to
 * a finished post. media and video write files into the emulated public picture and movie folders
 * and give ShadowMediaMetadataRetriever their size, duration and, for the two-argument video, one
 * frame. pick answers the picker a screen has opened by checking rows by file name and returning
 * the picker's result. cells reads the grid's paths back. Posts are then checked at the server
 * through TestApp.api, the request log of TestApp.SERVER, and byte-for-byte downloads with bytes.
 */
package com.quavitix.jubajia.ui.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    /**
     * These tests finish their only screen. Without a fix, the location stand-in's failure, which
     * comes a second after start, would toast over no screen; here the fix comes.
     */
    @Before
    public void setUp() {
        System.setProperty("baidu.location", "广东省,深圳市,南山区");
    }

    @After
    public void tearDown() {
        // Cleared after each test so the property does not carry over into later tests.
        System.clearProperty("baidu.location");
    }

    /** A file in the device's picture or movie folder, as the camera leaves it. */
    private static File media(String folder, String name, int bytes) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength fixes the file size; the name is then written at the start, so files of
            // close sizes still differ in content, which lets assertPosted tell pictures apart. A
            // name longer than bytes would make the file longer.
            out.setLength(bytes);
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * Registers a 480 by 360 video with one decodable frame at 5,000,000 microseconds, the middle
     * of its 10000 ms duration.
     */
    private static File video(String name, int bytes) throws IOException {
        File file = video(name, bytes, 480, 360);
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 5000000L, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** A video of this size, with no frame that can be decoded. */
    private static File video(String name, int bytes, int width, int height) throws IOException {
        File file = media(Environment.DIRECTORY_MOVIES, name, bytes);
        String path = file.getAbsolutePath();
        // Metadata values are strings, as MediaMetadataRetriever returns them; the duration is in
        // milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        return file;
    }

    /** Sends a video from a new video screen of this class; returns the screen. */
    private static <T extends Activity> T sendVideo(Class<T> type, String name) {
        // Type 1 is the value the launcher's shoot entry passes, as the first test checks.
        T screen = Robolectric.buildActivity(type, new Intent().putExtra("type", 1)).setup().get();
        pick(screen, name);
        ((EditText) screen.findViewById(R.id.et_idea)).setText("视频");
        screen.findViewById(R.id.bar_menu_right_2).performClick();
        return screen;
    }

    /** The user answers the picker that the screen opened: checks the given files and confirms. */
    private static void pick(Activity screen, String... names) {
        // The screen must already have started the picker for a result; otherwise this returns
        // null and the next line throws.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity.class.getName(), request.getComponent().getClassName());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup().get();
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < files.getCount(); i++) {
            // A row is checked only if its item equals one of the names exactly; every other row
            // is unchecked.
            files.setItemChecked(i, Arrays.asList(names).contains(files.getItemAtPosition(i)));
        }
        // The first Button found in the picker's views is taken as its confirm button.
        find(picker.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // Hands the picker's result code and intent to the screen as its activity result.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
    }

    /**
     * Searches depth-first, parent before children: returns the view itself if it has the type,
     * else the first match among its descendants, else null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The release grid's cells (header and footer aside): their paths, null for the add cell. */
    private static String[] cells(PersonalReleaseActivity screen) {
        // getItem takes a data index, while TestApp.item takes a list position, so cell i sits at
        // position i + 1 behind the header.
        int count = screen.baseRecyclerView.getAdapter().getItemCount() - 2;
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            paths[i] = ((com.chad.library.adapter.base.BaseQuickAdapter<com.quavitix.jubajia.bean.ReleaseBean, ?>)
                    screen.baseRecyclerView.getAdapter()).getItem(i).getPath();
        }
        return paths;
    }

    private static JsonObject newestPersonalPost() {
        Map<String, Object> query = new HashMap<>();
        query.put("cate_id", "1");
        // The first item of category 1's list is taken as the newest post.
        return TestApp.api("user_video/getVideoList", query).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void personalVideoIsPickedPreviewedDeletedAndPosted() throws IOException {
        TestApp.logIn("13900000021");
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.iv_camera).performClick();
        TestApp.window(R.id.ll_shoot).findViewById(R.id.ll_shoot).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(1, start.getIntExtra("type", 0));
        PersonalReleaseActivity screen = Robolectric.buildActivity(PersonalReleaseActivity.class, start).setup().get();

        // Both videos have a frame; the 22 MiB one is picked first and its send ends in the
        // compression failure toast, while the 6 MiB one is later posted in full.
        video("big.mp4", 22 * 1024 * 1024);
        video("clip.mp4", 6 * 1024 * 1024);
        pick(screen, "big.mp4");
        assertEquals(1, cells(screen).length);
        assertTrue(cells(screen)[0].endsWith("big.mp4"));
        // A send with empty text is refused first with the empty-content toast.
        screen.barMenuRight2.performClick();
        assertTrue(TestApp.shown(screen.getString(R.string.dynamic_content_is_null_tip)));
        TestApp.idle();
        ((EditText) screen.findViewById(R.id.et_idea)).setText("我的新视频");
        screen.barMenuRight2.performClick();
        TestApp.idle();
        assertEquals(screen.getString(R.string.video_compression_failed_tip), TestApp.latestToast());

        // Position 1 is the single video cell; tapping it opens the preview for a result, where
        // the right menu reads delete.
        TestApp.item(screen.baseRecyclerView, 1).findViewById(R.id.iv_release).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        ReleaseVideoActivity player = Robolectric.buildActivity(ReleaseVideoActivity.class, preview).setup().get();
        assertEquals(player.getString(R.string.delete), player.barMenuRight2.getText().toString());
        player.barMenuRight2.performClick();
        shadowOf(screen).receiveResult(preview, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // After the delete result reaches the screen, only the add cell is left, shown by its null
        // path.
        assertArrayEquals(new String[]{null}, cells(screen));

        TestApp.item(screen.baseRecyclerView, 1).findViewById(R.id.iv_release).performClick();
        pick(screen, "clip.mp4");
        // With one cell, position 2 is past the header and that cell; its sort row opens a dialog
        // whose first button picks 健身.
        TestApp.item(screen.baseRecyclerView, 2).findViewById(R.id.ll_choose_sort).performClick();
        Dialog sorts = ShadowDialog.getLatestDialog();
        find(sorts.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertEquals("健身", ((TextView) screen.findViewById(R.id.tx_choose_sort)).getText().toString());
        screen.findViewById(R.id.ll_choose_subaccount).performClick();
        assertTrue(((TextView) screen.findViewById(R.id.tx_sub_account_name)).getText().length() > 0);

        // Send is pressed twice with an idle between; the second press must toast uploading, and
        // the screen must finish with the published toast.
        screen.barMenuRight2.performClick();
        TestApp.idle();
        screen.barMenuRight2.performClick();
        assertTrue(TestApp.shown(screen.getString(R.string.uploading)));
        TestApp.waitFor(screen::isFinishing);
        assertTrue(TestApp.shown(screen.getString(R.string.published_successful)));

        JsonObject post = newestPersonalPost();
        assertEquals("我的新视频", post.get("content").getAsString());
        // The stored video is downloaded back and must hold all 6 MiB of the picked clip.
        assertEquals(6 * 1024 * 1024, bytes(post.get("video").getAsString()).length);
        assertTrue(bytes(post.get("img").getAsString()).length > 0);
    }

    /** Here no frame of a video this large can be decoded, so each send ends at the cover. */
    @Test
    public void videoCoversKeepTheVideosShapeAndAMissingFrameIsTold() throws IOException, ReflectiveOperationException {
        TestApp.host();
        TestApp.logIn("13800000000");
        video("flat.mp4", 4096, 1920, 1080);
        video("square.mp4", 4096, 1200, 1200);
        for (Class<? extends Activity> type : Arrays.asList(PersonalReleaseActivity.class, ReleaseActivity.class)) {
            // Expected covers: 1920 by 1080 gives 1080 by 607, since 1080 × 1080 / 1920 = 607.5
            // loses its fraction, and 1200 by 1200 gives 1000 by 1000.
            for (String[] video : new String[][]{{"flat.mp4", "1080x607"}, {"square.mp4", "1000x1000"}}) {
                // Reset each round so the error check needs this round's toast.
                org.robolectric.shadows.ShadowToast.reset();
                Activity screen = sendVideo(type, video[0]);
                TestApp.waitFor(() -> TestApp.shown(screen.getString(R.string.error)));
                assertFalse(screen.isFinishing());
                assertTrue(((com.quavitix.jubajia.ui.base.BaseActivity) screen).isOnclick());
                // The cover size is read from the screen's private fields by reflection.
                assertEquals(video[1], field(screen, "videoImageWidth") + "x" + field(screen, "videoImageHeight"));
            }
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Reads the whole body at the URL in 64 KiB chunks until read returns -1.
     */
    private static byte[] bytes(String url) throws IOException {
        try (java.io.InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void picturesComeUpToSixAndAreUploadedInOrder() throws IOException {
        TestApp.host();
        TestApp.logIn("13900000022");
        // Seven pictures of 1000 to 1006 bytes; p0 is deleted later, so pictures 1 to 6 must
        // arrive at the server.
        File[] pictures = new File[7];
        for (int i = 0; i < 7; i++) {
            pictures[i] = media(Environment.DIRECTORY_PICTURES, "p" + i + ".jpg", 1000 + i);
        }
        PersonalReleaseActivity screen = Robolectric.buildActivity(PersonalReleaseActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        pick(screen, "p0.jpg", "p1.jpg");
        // Two pictures give three cells, the last one the null add cell.
        assertEquals(3, cells(screen).length);
        assertNull(cells(screen)[2]);

        // Deleting position 1 removes p0, leaving p1 and the add cell.
        TestApp.item(screen.baseRecyclerView, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, cells(screen).length);
        TestApp.item(screen.baseRecyclerView, 2).findViewById(R.id.iv_release).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // The picker is asked for at most 5, six pictures minus the one already in the grid.
        assertEquals(5, request.getIntExtra("max", 0));
        pick(screen, "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg");
        String[] cells = cells(screen);
        // Six pictures fill the grid with no add cell left, p1 first and p6 last.
        assertEquals(6, cells.length);
        assertTrue(cells[0].endsWith("p1.jpg") && cells[5].endsWith("p6.jpg"));

        ((EditText) screen.findViewById(R.id.et_idea)).setText("六张图");
        screen.barMenuRight2.performClick();
        TestApp.waitFor(screen::isFinishing);
        assertPosted(pictures, "POST user_video/addUserVideo ", "六张图");

        // Switches to the account the shop tests use and picks p1 to p6 at once on the shop
        // screen, which posts to addVideo instead of addUserVideo.
        TestApp.logIn("13800000000");
        ReleaseActivity shop = Robolectric.buildActivity(ReleaseActivity.class, new Intent().putExtra("type", 2)).setup().get();
        pick(shop, "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg");
        ((EditText) shop.findViewById(R.id.et_idea)).setText("店铺六张图");
        shop.barMenuRight2.performClick();
        TestApp.waitFor(shop::isFinishing);
        assertPosted(pictures, "POST user_video/addVideo ", "店铺六张图");
    }

    /** The post's pictures at the stand-in are pictures 1 to 6, in order. */
    private static void assertPosted(File[] pictures, String call, String content) throws IOException {
        String[] stored = null;
        // The last matching line wins. Its img value runs from after img= to the first ", " or "}
        // ", or to a closing "}" at the end, and is split on commas. For example,
        // "img=/a.jpg,/b.jpg, content=..." gives /a.jpg and /b.jpg. With no match stored stays
        // null and the length check throws.
        for (String line : TestApp.SERVER.log()) {
            if (line.startsWith(call) && line.contains(content)) {
                String params = line.substring(line.indexOf("img=") + 4, line.indexOf(" -> "));
                stored = params.split("[,}] |}$")[0].split(",");
            }
        }
        assertEquals(6, stored.length);
        for (int i = 0; i < 6; i++) {
            // Each stored path is fetched from the server's base URL and compared byte for byte
            // with picture i + 1, which checks both content and order.
            assertArrayEquals(Files.readAllBytes(pictures[i + 1].toPath()), bytes(TestApp.SERVER.baseUrl() + stored[i]));
        }
    }

    @Test
    public void shopPostsTextFromTheLaunchersReleaseEntry() {
        TestApp.logIn("13800000000");
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.iv_release).performClick();
        ViewGroup choices = TestApp.window(R.id.ll_choose).findViewById(R.id.ll_choose);
        // Child 2 of the choice row is the text entry; it starts ReleaseActivity with type 3.
        assertEquals(main.getString(R.string.release_text), ((TextView) choices.getChildAt(2)).getText().toString());
        choices.getChildAt(2).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(3, start.getIntExtra("type", 0));
        ReleaseActivity screen = Robolectric.buildActivity(ReleaseActivity.class, start).setup().get();
        // A text post shows no sort row.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_choose_sort).getVisibility());
        ((EditText) screen.findViewById(R.id.et_idea)).setText("店铺新品上架");
        screen.barMenuRight2.performClick();
        TestApp.waitFor(screen::isFinishing);
        Map<String, Object> query = new HashMap<>();
        query.put("search", "店铺新品上架");
        // The post is found by its text through the search API; shop_id 1 and type 3 show it was
        // stored as the shop's text post.
        JsonObject found = TestApp.api("user_shopvideo/newlook", query).getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, found.get("shop_id").getAsInt());
        assertEquals(3, found.get("type").getAsInt());
    }

    @Test
    public void withoutMediaThePostGoesOutAsText() {
        TestApp.host();
        TestApp.logIn("13900000023");
        PersonalReleaseActivity screen = Robolectric.buildActivity(PersonalReleaseActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // The screen opens the picker as soon as it starts; cancelling it leaves only the add
        // cell.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[]{null}, cells(screen));
        ((EditText) screen.findViewById(R.id.et_idea)).setText("只有文字");
        screen.barMenuRight2.performClick();
        TestApp.waitFor(screen::isFinishing);
        boolean text = false;
        for (String line : TestApp.SERVER.log()) {
            // The post counts as text when a log line for addUserVideo carries the text and
            // video_class=3.
            text |= line.startsWith("POST user_video/addUserVideo") && line.contains("只有文字") && line.contains("video_class=3");
        }
        assertTrue(text);
    }
}

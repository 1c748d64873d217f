/*
 * Exercises the home screen's four feeds against seeded server data. Tests post content through
 * TestApp, start MainActivity, switch the vp_home pager and wait for each fragment's bean list.
 * They then check paging in pages of ten, likes, the area picker, search, advert placement and
 * which screen each row opens. next() reads whichever start the last click made, and open()
 * switches the home tab. A faked location is set as a system property, which tearDown clears after
 * every test.
 */
package com.quavitix.jubajia.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.HomeFindBean;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.MainActivity;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.quavitix.jubajia.ui.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest {

    /**
     * Without this, a location set by one test would carry into the next in the same JVM.
     */
    @After
    public void tearDown() {
        System.clearProperty("baidu.location");
    }

    /**
     * Takes a plain start first and falls back to a start for a result; if neither happened, the
     * fallback throws a NullPointerException.
     */
    private static Intent next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null ? intent : shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static void open(MainActivity main, int homeTab) {
        ViewPager pager = main.findViewById(R.id.vp_home);
        pager.setCurrentItem(homeTab);
        TestApp.idle();
    }

    @Test
    public void attentionFeedPagesLikesAndOpens() {
        // The follower follows shop 2 (type 1, fid 2) before the shop posts eleven videos, so the
        // attention feed runs past one page of ten.
        String follower = TestApp.token("13900000001");
        Map<String, Object> follow = new HashMap<>();
        follow.put("token", follower);
        follow.put("type", 1);
        follow.put("fid", 2);
        TestApp.api("user_shop/follow", follow);
        String shop = TestApp.token("13800000002");
        for (int i = 0; i < 11; i++) {
            TestApp.post(shop, "user_video/addVideo", 3, "店铺动态" + i, "2");
        }
        // Logging in is done by setting the UserBean fields directly.
        UserBean.getInstance().token = follower;
        UserBean.getInstance().loginOk = true;
        MainActivity main = TestApp.startMain().get();
        open(main, 0);
        HomeAttentionFragment page = TestApp.homePage(main, HomeAttentionFragment.class);
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() == 10);
        // The full length comes from the API's total, so the test does not depend on how much the
        // seed already holds.
        int total = TestApp.api("user_shopvideo/attention", follow).getAsJsonObject("data").get("total").getAsInt();
        // Reaching row 10, just past the first page, loads more, and loading keeps on until the
        // list holds all of total.
        TestApp.item(page.baseRecyclerView, 10);
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() == total);
        TestApp.idle();
        assertEquals(total, page.baseRecyclerView.getAdapter().getItemCount());

        HomeFindBean first = page.mHomeFindBeanList.get(0);
        int likes = first.getThumbs_up();
        // A first click likes and adds one; a second click undoes both.
        TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.ll_like).performClick();
        TestApp.waitFor(() -> first.isIs_thumbs_up());
        assertEquals(likes + 1, first.getThumbs_up());
        TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.ll_like).performClick();
        TestApp.waitFor(() -> !first.isIs_thumbs_up());
        assertEquals(likes, first.getThumbs_up());

        shadowOf(main).clearNextStartedActivities();
        TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.iv_head_img).performClick();
        Intent shopIntent = next(main);
        assertEquals(BusinessMainActivity.class.getName(), shopIntent.getComponent().getClassName());
        assertEquals(2, shopIntent.getIntExtra("shopId", 0));
        int video = -1;
        // Keeps the last row of type 1, a video row that opens the video screen.
        for (int i = 0; i < page.mHomeFindBeanList.size(); i++) {
            if (page.mHomeFindBeanList.get(i).getType() == 1) {
                video = i;
            }
        }
        TestApp.item(page.baseRecyclerView, video).performClick();
        Intent videoIntent = next(main);
        assertEquals(HomeAdvertiseVideoActivity.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals(page.mHomeFindBeanList.get(video).getId(), videoIntent.getIntExtra("videoId", 0));

        // A refresh through the swipe layout and initData reloads only the first page of ten and
        // turns the spinner off.
        TestApp.item(page.baseRecyclerView, 0);
        ((SwipeRefreshLayout) page.getView().findViewById(R.id.base_swipe_refresh_layout)).setRefreshing(true);
        page.initData();
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() == 10);
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.base_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void nearbyFeedTakesTheLocationThePickerAndASearch() {
        // The faked location is province, city and district; the area label shows the district.
        System.setProperty("baidu.location", "广东省,深圳市,南山区");
        TestApp.fixes();
        BaseApplication.getInstance().initLocation();
        TestApp.fixes();
        MainActivity main = TestApp.startMain().get();
        HomeGymnasiumFragment page = TestApp.homePage(main, HomeGymnasiumFragment.class);
        TestApp.waitFor(() -> !page.mHomeFindBeanList.isEmpty());
        assertEquals("南山区", page.tvChooseArea.getText().toString());
        int picture = -1;
        for (int i = 0; i < page.mHomeFindBeanList.size(); i++) {
            // Every row in the located district belongs to shop 1; the last row of type 2 is kept
            // as the picture to open.
            assertEquals(1, page.mHomeFindBeanList.get(i).getShop_id());
            picture = page.mHomeFindBeanList.get(i).getType() == 2 ? i : picture;
        }
        shadowOf(main).clearNextStartedActivities();
        TestApp.item(page.baseRecyclerView, picture).performClick();
        Intent image = next(main);
        assertEquals(HomeImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(page.mHomeFindBeanList.get(picture).getId(), image.getIntExtra("Id", 0));

        page.etSearch.setText("");
        page.etSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(main.getString(R.string.search_content_is_null_tip), TestApp.latestToast());

        // The picker is opened only after HomeFragment reports loaded.
        TestApp.waitFor(HomeFragment::isIsLoaded);
        main.findViewById(R.id.ll_choose_area).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Setting the second wheel to 0 refreshes the third; the seeded data gives two cities and,
        // for the first, three districts.
        wheels.get(1).setValue(0);
        assertEquals(Arrays.asList("广州市", "深圳市"), Arrays.asList(wheels.get(1).getDisplayedValues()));
        assertEquals(Arrays.asList("天河区", "越秀区", "海珠区"), Arrays.asList(wheels.get(2).getDisplayedValues()));
        // Confirming reloads the feed for the first district of that city, whose rows belong to
        // shop 2, and shows it on the label.
        clickButton(picker.getWindow().getDecorView());
        TestApp.waitFor(() -> !page.mHomeFindBeanList.isEmpty() && page.mHomeFindBeanList.get(0).getShop_id() == 2);
        assertEquals("天河区", page.tvChooseArea.getText().toString());

        page.etSearch.setText("夏季");
        main.findViewById(R.id.iv_search).performClick();
        // A search clears the search field once it has run; exactly one row matches the term.
        TestApp.waitFor(() -> page.etSearch.getText().length() == 0);
        assertEquals(1, page.mHomeFindBeanList.size());
        HomeFindBean found = page.mHomeFindBeanList.get(0);
        shadowOf(main).clearNextStartedActivities();
        TestApp.item(page.baseRecyclerView, 0).performClick();
        Intent video = next(main);
        assertEquals(HomeAdvertiseVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(found.getId(), video.getIntExtra("videoId", 0));

        String shop = TestApp.token("13800000002");
        // Eleven posts matching a new term give the search a second page; every row of both pages
        // must still match, so paging keeps the term.
        for (int i = 0; i < 11; i++) {
            TestApp.post(shop, "user_video/addVideo", 3, "分页搜索" + i, "2");
        }
        TestApp.idle();
        page.etSearch.setText("分页搜索");
        main.findViewById(R.id.iv_search).performClick();
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() == 10);
        TestApp.item(page.baseRecyclerView, 10);
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() > 10);
        for (HomeFindBean bean : page.mHomeFindBeanList) {
            assertTrue(bean.getContent(), bean.getContent().startsWith("分页搜索"));
        }

        TestApp.idle();
        main.findViewById(R.id.ll_choose_area).performClick();
        wheels.clear();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        // Moving the first wheel to 3 and confirming brings the label back to the located
        // district.
        wheels.get(0).setValue(3);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        TestApp.waitFor(() -> "南山区".equals(page.tvChooseArea.getText().toString()));
    }

    /**
     * Depth-first in child order, so the wheels come back in layout order and index 0 is the first
     * one laid out.
     */
    private static void collect(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Clicks the first Button found depth-first whose performClick returns true; a button with no
     * click listener returns false and the search goes on to later buttons.
     */
    private static boolean clickButton(View view) {
        if (view instanceof android.widget.Button) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After every four videos one advert, by types grsp1..grsp6 in turn from where the last slot
     * left off; the seed has adverts of grsp1 and grsp2 only, so the slots run 7, 8, none, 7, ...
     */
    @Test
    public void personalFeedPlacesAdvertsInTurnAndOpensThem() {
        // Twenty videos plus one tagged with a district other than the faked one.
        String poster = TestApp.token("13900000003");
        for (int i = 0; i < 20; i++) {
            TestApp.post(poster, "user_video/addUserVideo", 1, "个人视频" + i, "2");
        }
        TestApp.post(poster, "user_video/addUserVideo", 1, "南山区的视频", "2", "广东省", "深圳市", "南山区");
        System.setProperty("baidu.location", "浙江省,杭州市,西湖区");
        MainActivity main = TestApp.startMain().get();
        TestApp.fixes();
        open(main, 2);
        HomePersonalFragment page = TestApp.homePage(main, HomePersonalFragment.class);
        // Waits for both the four sort tabs and at least eleven rows.
        TestApp.waitFor(() -> page.sortBarTitle.getTabCount() == 4 && page.mHomeFindBeanList.size() >= 11);
        assertEquals("全部", page.sortBarTitle.getTabAt(0).getText().toString());
        // Switches to the third tab and back; settle gives each reload time before the list is
        // read.
        page.sortBarTitle.getTabAt(2).select();
        settle();
        assertEquals("个人视频19", page.mHomeFindBeanList.get(0).getContent());
        page.sortBarTitle.getTabAt(0).select();
        settle();
        List<HomeFindBean> firstPage = new ArrayList<>(page.mHomeFindBeanList);
        int ads = 0;
        int corrected = -1;
        // Rows other than 4 and 9 are never adverts. corrected subtracts the adverts before row
        // 10, giving row 10's index among the videos alone; for example, adverts at both 4 and 9
        // make it 8.
        for (int i = 0; i < firstPage.size(); i++) {
            if (i != 4 && i != 9) {
                assertFalse(firstPage.get(i).getIs_adType());
            }
            if (i == 10) {
                corrected = i - ads;
            }
            ads += firstPage.get(i).getIs_adType() ? 1 : 0;
        }
        shadowOf(main).clearNextStartedActivities();
        // Row 10 opens the video pager at that video-only index, with cate_id "0" for the first
        // tab and the row's own id.
        TestApp.item(page.baseRecyclerView, 10).performClick();
        Intent pager = next(main);
        assertEquals(HomePersonalVideoActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(corrected, pager.getIntExtra("position", -1));
        assertEquals("0", pager.getStringExtra("cate_id"));
        assertEquals(firstPage.get(10).getId(), pager.getIntExtra("videoId", 0));
        HomePersonalVideoActivity videos = Robolectric.buildActivity(HomePersonalVideoActivity.class, pager).setup().get();
        TestApp.waitFor(() -> videos.rvvideo.getAdapter() != null);
        // The pager's row at the corrected index shows the same title, so both lists agree on
        // video order.
        assertEquals(firstPage.get(10).getContent(),
                ((TextView) TestApp.item(videos.rvvideo, corrected).findViewById(R.id.tv_title)).getText().toString());

        // Reaching the row just past the first page loads the second page.
        TestApp.item(page.baseRecyclerView, firstPage.size());
        TestApp.waitFor(() -> page.mHomeFindBeanList.size() > firstPage.size());
        List<Integer> slots = new ArrayList<>();
        // Reads slots 4 and 9 of both pages, with 0 where no advert sits; the four values must
        // appear in a row within 7, 8, 0 repeated, for example [8, 0, 7, 8].
        for (int start : new int[]{0, firstPage.size()}) {
            for (int slot : new int[]{4, 9}) {
                HomeFindBean bean = page.mHomeFindBeanList.get(start + slot);
                slots.add(bean.getIs_adType() ? bean.getId() : 0);
            }
        }
        List<Integer> cycle = Arrays.asList(7, 8, 0, 7, 8, 0, 7, 8);
        assertTrue(slots.toString(), java.util.Collections.indexOfSubList(cycle, slots) >= 0);
        // The last row that is not an advert; its position extra must equal the number of video
        // rows before it.
        int last = page.mHomeFindBeanList.size() - 1;
        while (page.mHomeFindBeanList.get(last).getIs_adType()) {
            last--;
        }
        int videosBefore = 0;
        for (int i = 0; i < last; i++) {
            videosBefore += page.mHomeFindBeanList.get(i).getIs_adType() ? 0 : 1;
        }
        shadowOf(main).clearNextStartedActivities();
        TestApp.item(page.baseRecyclerView, last).performClick();
        assertEquals(videosBefore, next(main).getIntExtra("position", -1));

        // Each advert opens the video screen when of type 1, and otherwise the web screen with its
        // rediret address.
        for (int i = 0; i < page.mHomeFindBeanList.size(); i++) {
            HomeFindBean bean = page.mHomeFindBeanList.get(i);
            if (bean.getIs_adType()) {
                TestApp.item(page.baseRecyclerView, i).performClick();
                Intent advert = next(main);
                if (bean.getType() == 1) {
                    assertEquals(HomeAdvertiseVideoActivity.class.getName(), advert.getComponent().getClassName());
                    assertEquals(bean.getId(), advert.getIntExtra("videoId", 0));
                } else {
                    assertEquals(WebViewActivity.class.getName(), advert.getComponent().getClassName());
                    assertEquals(bean.getRediret(), advert.getStringExtra("url"));
                }
            }
        }
        // A different user likes row 0; the server log must hold a thumbsUpUser post whose id
        // matches the row and whose class is 4.
        TestApp.logIn("13900000004");
        HomeFindBean liked = page.mHomeFindBeanList.get(0);
        int likes = liked.getThumbs_up();
        TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.ll_like).performClick();
        TestApp.waitFor(liked::isIs_thumbs_up);
        assertEquals(likes + 1, liked.getThumbs_up());
        boolean videoClass = false;
        for (String line : TestApp.SERVER.log()) {
            // The pattern puts the id between "{" or a space and "," or "}", so an id of 1 cannot
            // match 12.
            videoClass |= line.startsWith("POST user_video/thumbsUpUser") && line.matches(".*[{ ]id=" + liked.getId() + "[,}].*") && line.contains("class=4");
        }
        assertTrue(videoClass);
        // The head image opens a profile page carrying the row's uid and a token.
        TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.iv_head_img).performClick();
        Intent profile = next(main);
        assertTrue(profile.getStringExtra("url").startsWith("https://videoapp.example/h5/sj_my_info.html?id="
                + page.mHomeFindBeanList.get(0).getUid() + "&token="));
    }

    /**
     * Waits until 800 ms of wall-clock time have passed, checked through waitFor, so the reload
     * after a tab switch has time to land.
     */
    private static void settle() {
        long until = System.currentTimeMillis() + 800;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void redEnvelopeTabListsAdvertsThatOpenTheImageScreen() {
        MainActivity main = TestApp.startMain().get();
        open(main, 3);
        HomeCollarRedEnvelopeFragment page = TestApp.homePage(main, HomeCollarRedEnvelopeFragment.class);
        // The seed holds two red-envelope adverts; row 1 opens the image screen with its own id.
        TestApp.waitFor(() -> page.mBeanList.size() == 2);
        TextView title = TestApp.item(page.baseRecyclerView, 0).findViewById(R.id.tv_title);
        assertEquals("游泳馆红包", title.getText().toString());
        shadowOf(main).clearNextStartedActivities();
        TestApp.item(page.baseRecyclerView, 1).performClick();
        Intent intent = next(main);
        assertEquals(HomeImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page.mBeanList.get(1).getId(), intent.getIntExtra("Id", 0));
    }

    @Test
    public void aLocationFailureIsShownOnlyToALoggedInUser() {
        // Locating fails since no location is faked; only after loginOk is set does a retry toast
        // positioning_failure.
        TestApp.startMain();
        TestApp.fixes();
        assertFalse(BaseApplication.isGetLocationSuccess());
        UserBean.getInstance().loginOk = true;
        BaseApplication.getInstance().initLocation();
        TestApp.fixes();
        assertEquals(BaseApplication.getInstance().getString(R.string.positioning_failure),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

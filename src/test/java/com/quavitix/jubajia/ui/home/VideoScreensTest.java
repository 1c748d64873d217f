/*
 * Drives the home feed's advert video, picture and video pager screens through Robolectric, each
 * test first calling TestApp.host(). Each screen is built from an explicit intent made by withInt,
 * then clicked, and judged by its toasts, labels, popup windows and the intents it starts.
 * Asynchronous results are awaited with TestApp.waitFor or settled with TestApp.idle before each
 * assertion. Toasts from earlier screens stay visible to TestApp.shown, so tests that check a
 * second screen reset ShadowToast in between. WeChat's reply to a share is played back by building
 * WXEntryActivity with the intent from weChatShareAnswer.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.quavitix.jubajia.ui.web.WebViewActivity;
import com.quavitix.jubajia.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Builds an explicit intent naming the screen class inside the app's package with one int
     * extra; the tests pass the id of the item the screen should show this way.
     */
    private static Intent withInt(Class<?> screen, String key, int value) {
        return new Intent().setClassName("com.quavitix.jubajia", screen.getName()).putExtra(key, value);
    }

    /**
     * Reads the text of the TextView with this id under root; a view of another type there throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void screensWithoutTheirIdShowTheErrorAndClose() {
        // Built with no extras, the advert and pager screens must finish at once, and the advert
        // and picture screens must toast the error string.
        TestApp.host();
        HomeAdvertiseVideoActivity advert = Robolectric.buildActivity(HomeAdvertiseVideoActivity.class).setup().get();
        assertTrue(advert.isFinishing());
        assertTrue(TestApp.shown(advert.getString(R.string.error)));
        HomePersonalVideoActivity pager = Robolectric.buildActivity(HomePersonalVideoActivity.class).setup().get();
        assertTrue(pager.isFinishing());
        // Clears the toasts seen so far, so the picture screen must show its own error toast and
        // cannot pass on the one left by the advert screen.
        org.robolectric.shadows.ShadowToast.reset();
        HomeImageActivity image = Robolectric.buildActivity(HomeImageActivity.class).setup().get();
        assertTrue(TestApp.shown(image.getString(R.string.error)));
    }

    @Test
    public void tapsOnScreensWhoseItemDidNotComeDoNothing() {
        TestApp.host();
        // With id 999 the screen toasts the not-found text; the head, follow and share taps that
        // follow must then start no screen.
        HomeAdvertiseVideoActivity advert = Robolectric.buildActivity(HomeAdvertiseVideoActivity.class,
                withInt(HomeAdvertiseVideoActivity.class, "videoId", 999)).setup().get();
        TestApp.waitFor(() -> TestApp.shown("内容不存在"));
        for (View view : new View[]{advert.ivHeadImg, advert.tvAttention, advert.llShareNow}) {
            view.performClick();
            TestApp.idle();
        }
        // getNextStartedActivity returns null only if none of the taps above started an activity.
        assertNull(shadowOf(advert).getNextStartedActivity());
        // Reset for the same reason as in the previous test: the second wait must see the picture
        // screen's own not-found toast.
        org.robolectric.shadows.ShadowToast.reset();
        HomeImageActivity image = Robolectric.buildActivity(HomeImageActivity.class,
                withInt(HomeImageActivity.class, "Id", 999)).setup().get();
        TestApp.waitFor(() -> TestApp.shown("内容不存在"));
        for (View view : new View[]{image.ivHeadImg, image.tvAttention}) {
            view.performClick();
            TestApp.idle();
        }
        assertNull(shadowOf(image).getNextStartedActivity());
    }

    @Test
    public void advertVideoShowsItsShopFollowsAndChecksWeChat() {
        TestApp.host();
        TestApp.logIn("13900000011");
        HomeAdvertiseVideoActivity screen = Robolectric.buildActivity(HomeAdvertiseVideoActivity.class,
                withInt(HomeAdvertiseVideoActivity.class, "videoId", 7)).setup().get();
        // Waits for the content text before reading title, shop name and content, so the checks do
        // not run on a half-filled screen.
        TestApp.waitFor(() -> screen.tvContent.getText().length() > 0);
        assertEquals("会员月卡五折", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
        assertEquals("聚巴佳健身房", screen.tvUserName.getText().toString());
        assertEquals("限时五折，先到先得", screen.tvContent.getText().toString());
        assertNotEquals(-1, screen.videoPlayer.state);
        // Two follow taps in a row must flip the label to followed and then back to attention, so
        // the second tap unfollows.
        screen.tvAttention.performClick();
        TestApp.waitFor(() -> screen.tvAttention.getText().toString().equals(screen.getString(R.string.followed)));
        screen.tvAttention.performClick();
        TestApp.waitFor(() -> screen.tvAttention.getText().toString().equals(screen.getString(R.string.attention)));
        screen.ivHeadImg.performClick();
        TestApp.idle();
        // The head image opens BusinessMainActivity for the video's shop, passed as shopId 1.
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(BusinessMainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
        // Here the share tap ends in the WeChat share error toast instead of handing over to
        // WeChat.
        screen.llShareNow.performClick();
        assertTrue(TestApp.shown(screen.getString(R.string.we_chat_share_error)));
    }

    /** What WeChat hands back after a share, built with the SDK as WeChat builds it. */
    private static Intent weChatShareAnswer() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // Zero is the SDK's success code, so the answer reports a completed share.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle, which becomes the first set of
        // extras below.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int version = 0x27000d00;
        return new Intent().setClassName("com.quavitix.jubajia", WXEntryActivity.class.getName())
                .putExtras(bundle)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void redEnvelopeShareRewardsOnceAfterWeChatAnswers() {
        TestApp.host();
        TestApp.logIn("13900000012");
        HomeImageActivity screen = Robolectric.buildActivity(HomeImageActivity.class,
                withInt(HomeImageActivity.class, "Id", 9)).setup().get();
        TestApp.waitFor(() -> screen.tvUserName.getText().length() > 0);
        assertEquals("分享领红包", text(screen.getWindow().getDecorView(), R.id.action_bar_title));
        screen.tvAttention.performClick();
        TestApp.waitFor(() -> screen.tvAttention.getText().toString().equals(screen.getString(R.string.followed)));

        screen.llShareNow.performClick();
        // The share tap itself still ends in the share error toast; the reward comes only from the
        // answer built next.
        TestApp.waitFor(() -> TestApp.shown(screen.getString(R.string.we_chat_share_error)));
        // Building WXEntryActivity with the answer delivers WeChat's reply; the success toast and
        // reward window are checked right after, with no wait.
        Robolectric.buildActivity(WXEntryActivity.class, weChatShareAnswer()).setup();
        assertEquals(screen.getString(R.string.share_success), TestApp.latestToast());
        View reward = TestApp.window(R.id.tv_share_success_reward);
        // The reward text must be an amount below one with two decimals, such as 0.37元; 1.20元 or
        // 0.5元 would not match.
        assertTrue(text(reward, R.id.tv_share_success_reward).matches("0\\.\\d\\d元"));
        // Tapping the button inside the reward window must remove it, so window() returns null
        // afterwards.
        reward.findViewById(R.id.iv_i_know).performClick();
        assertEquals(null, TestApp.window(R.id.tv_share_success_reward));

        // Reset so the success check below needs this round's toast and cannot pass on the first
        // one.
        org.robolectric.shadows.ShadowToast.reset();
        screen.llShareNow.performClick();
        TestApp.waitFor(() -> TestApp.shown(screen.getString(R.string.we_chat_share_error)));
        Robolectric.buildActivity(WXEntryActivity.class, weChatShareAnswer()).setup();
        assertTrue(TestApp.shown(screen.getString(R.string.share_success)));
        // A second answer for the same post still toasts success but brings no reward window, so
        // the reward is given once per post.
        assertEquals(null, TestApp.window(R.id.tv_share_success_reward));
    }

    @Test
    public void videoPagerLikesFollowsCommentsAndReplies() {
        TestApp.host();
        TestApp.logIn("13900000013");
        Map<String, Object> query = new HashMap<>();
        query.put("cate_id", "3");
        // Before the screen opens, a second user posts a video to category 3 through the API.
        TestApp.post(TestApp.token("13900000014"), "user_video/addUserVideo", 1, "瑜伽进阶动作", "3");
        JsonObject video = TestApp.api("user_video/getVideoList", query).getAsJsonArray("data").get(1).getAsJsonObject();
        // The screen opens on the video the API lists at index 1 of category 3, with the same
        // category and position 1, so pager item 1 and data index 1 refer to the same video.
        Intent intent = withInt(HomePersonalVideoActivity.class, "videoId", video.get("id").getAsInt())
                .putExtra("cate_id", "3").putExtra("position", 1);
        HomePersonalVideoActivity screen = Robolectric.buildActivity(HomePersonalVideoActivity.class, intent).setup().get();
        TestApp.waitFor(() -> screen.rvvideo.getAdapter() != null);
        View item = TestApp.item(screen.rvvideo, 1);
        assertEquals("瑜伽入门动作", text(item, R.id.tv_title));

        // The like count is read before the tap and must then rise by exactly one, for example
        // from 12 to 13.
        int likes = Integer.parseInt(text(item, R.id.tv_likes));
        item.findViewById(R.id.ll_awesomes).performClick();
        TestApp.waitFor(() -> text(item, R.id.tv_likes).equals(String.valueOf(likes + 1)));

        item.findViewById(R.id.tv_attention).performClick();
        TestApp.waitFor(() -> text(item, R.id.tv_attention).equals(screen.getString(R.string.followed)));
        // The follow is checked at the server too: the list fetched with this user's token must
        // mark the same video with is_follow 1.
        Map<String, Object> mine = new HashMap<>(query);
        mine.put("token", com.quavitix.jubajia.bean.UserBean.getInstance().token);
        assertEquals(1, TestApp.api("user_video/getVideoList", mine).getAsJsonArray("data").get(1)
                .getAsJsonObject().get("is_follow").getAsInt());

        // With no comments yet, tapping the comment count only toasts no_comment_yet.
        item.findViewById(R.id.ll_comments).performClick();
        TestApp.waitFor(() -> screen.getString(R.string.no_comment_yet).equals(TestApp.latestToast()));

        item.findViewById(R.id.tv_comment).performClick();
        View input = TestApp.window(R.id.et_comment);
        ((EditText) input.findViewById(R.id.et_comment)).setText("动作很标准");
        input.findViewById(R.id.tv_send).performClick();
        TestApp.waitFor(() -> screen.getString(R.string.comment_success).equals(TestApp.latestToast()));
        // The item's comment count must read 1 as soon as the success toast has been shown.
        assertEquals("1", text(item, R.id.tv_comments));

        item.findViewById(R.id.ll_comments).performClick();
        TestApp.waitFor(() -> TestApp.window(R.id.popup_window_recycler_view) != null);
        RecyclerView comments = TestApp.window(R.id.popup_window_recycler_view).findViewById(R.id.popup_window_recycler_view);
        // One comment gives two rows in the popup; row 1 is the one replied to and liked below.
        assertEquals(2, comments.getAdapter().getItemCount());
        TestApp.item(comments, 1).findViewById(R.id.tv_comments).performClick();
        View reply = TestApp.window(R.id.et_comment);
        ((EditText) reply.findViewById(R.id.et_comment)).setText("谢谢");
        reply.findViewById(R.id.tv_send).performClick();
        TestApp.waitFor(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals(screen.getString(R.string.reply_success), TestApp.latestToast());
        // The reply arrives as a new row after the comment; endsWith allows text placed before the
        // reply itself.
        assertTrue(text(TestApp.item(comments, 2), R.id.tv_content).endsWith("谢谢"));

        // Tapping the reply row opens the input again for a reply to that reply, which must add a
        // fourth row.
        TestApp.item(comments, 2).performClick();
        View replyToReply = TestApp.window(R.id.et_comment);
        ((EditText) replyToReply.findViewById(R.id.et_comment)).setText("不客气");
        replyToReply.findViewById(R.id.tv_send).performClick();
        TestApp.waitFor(() -> comments.getAdapter().getItemCount() == 4);

        // The first like on the comment pops up the points window with the get_integral_tip text
        // for 5 points; it is closed before the next taps.
        TestApp.item(comments, 1).findViewById(R.id.ll_awesome).performClick();
        TestApp.waitFor(() -> TestApp.window(R.id.tv_get_integral) != null);
        assertEquals(screen.getString(R.string.get_integral_tip, 5), text(TestApp.window(R.id.tv_get_integral), R.id.tv_get_integral));
        TestApp.window(R.id.tv_get_integral).findViewById(R.id.iv_close).performClick();
        TestApp.item(comments, 1).findViewById(R.id.ll_awesome).performClick();
        TestApp.item(comments, 1).findViewById(R.id.ll_awesome).performClick();
        // Two more taps on the same like follow; 800 ms of wall-clock time then pass, and no
        // points window may be showing afterwards.
        long until = System.currentTimeMillis() + 800;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(null, TestApp.window(R.id.tv_get_integral));

        // The head image opens WebViewActivity on a profile page whose URL carries the poster's
        // uid from the API and a token parameter.
        item.findViewById(R.id.iv_head_img).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("url").contains("sj_my_info.html?id=" + video.get("uid").getAsInt() + "&token="));
    }
}

/*
 * Runs the chat and community screens against the backend TestApp hosts. connect() logs a user in
 * and connects the IM client with the ry_token that login leaves in UserBean. deliver() feeds
 * messages in as if they had arrived, and conversations() reads back which conversations remain.
 * The tests check the conversation list and opening a chat, and how NewsActivity rewrites or shows
 * arriving messages. They also check the timed clearing of conversations from BaseApplication's
 * list, saved under "clearHistory". On MainActivity they check the log-in result, the community
 * pages' token URLs and the back key. Each test logs in with a different phone number.
 */
package com.quavitix.jubajia.ui.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.ClearHistoryBean;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.MainActivity;
import com.quavitix.jubajia.ui.chat.news.ChatNewsChatFragment;
import com.quavitix.jubajia.ui.community.CommunityDynamicFragment;
import com.quavitix.jubajia.ui.community.CommunityFragment;
import com.quavitix.jubajia.ui.community.FriendDynamicFragment;
import com.quavitix.jubajia.ui.community.MembersOnlyFragment;
import com.quavitix.jubajia.ui.login.LoginHomeActivity;
import com.quavitix.jubajia.ui.news.NewsActivity;
import com.quavitix.jubajia.utils.SampleExtensionModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatAndCommunityTest {

    /**
     * ry_token is read only after logIn, so the login has to come first.
     */
    private static void connect(String phone) {
        TestApp.host();
        TestApp.fixes();
        TestApp.logIn(phone);
        BaseApplication.getInstance().connect(UserBean.getInstance().ry_token);
        TestApp.idle();
    }

    /**
     * Uses from as both target and sender; the boolean is whether the client accepted the message,
     * which the tests assert per conversation type.
     */
    private static boolean deliver(Conversation.ConversationType type, String from, MessageContent content) {
        return RongIMClient.getInstance().deliver(new Message(type, from, from, content));
    }

    /**
     * Gathers target ids in the callback and returns them after TestApp.idle(); onError leaves the
     * list empty, so an error reads as no conversations.
     */
    private static List<String> conversations() {
        List<String> ids = new ArrayList<>();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                for (Conversation conversation : list) {
                    ids.add(conversation.getTargetId());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        TestApp.idle();
        return ids;
    }

    @Test
    public void onlineChatListsConversationsWithTheirUsersAndOpensThem() {
        connect("13900000031");
        // The loop passes on an empty module list; it only rules out any module other than
        // SampleExtensionModule.
        assertTrue(BaseApplication.isOnline());
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            assertTrue(module instanceof SampleExtensionModule);
        }
        // This private message puts a u3 conversation in the list that the test later clicks.
        assertTrue(deliver(Conversation.ConversationType.PRIVATE, "u3", InformationNotificationMessage.obtain("你好")));

        MainActivity main = TestApp.startMain().get();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        TestApp.idle();
        TabLayout tabs = chatNewsTabs(main);
        assertEquals(main.getString(R.string.to_chat_with), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.news), tabs.getTabAt(1).getText().toString());
        // The display name is read only after getUserInfo for u3 has returned non-null.
        TestApp.waitFor(() -> RongIM.getInstance().getUserInfo("u3") != null);
        assertEquals("阿美", RongIM.getInstance().getUserInfo("u3").getName());

        // Main's fourth fragment holds the chat and news tabs; its first child is the chat
        // fragment, which in turn holds the conversation list.
        Fragment chat = main.getSupportFragmentManager().getFragments().get(3).getChildFragmentManager().getFragments().get(0);
        assertTrue(chat instanceof ChatNewsChatFragment);
        ConversationListFragment list = (ConversationListFragment) chat.getChildFragmentManager().findFragmentById(R.id.conversationlist);
        // The URI is compared as one string, so any change in parameter order or values fails this
        // check.
        assertEquals("rong://com.quavitix.jubajia/conversationlist?private=false&group=false&public_service=false"
                + "&app_public_service=false&system=true", list.getUri().toString());
        ListView rows = (ListView) list.getView();
        int row = 0;
        // Scans adapter items for u3's display name; the row's index depends on what else is
        // listed, so it is searched rather than fixed.
        while (!"阿美".equals(rows.getAdapter().getItem(row))) {
            row++;
        }
        shadowOf(rows).performItemClick(row);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The opened intent is resolved through the package manager rather than read from
        // getComponent, which also covers an intent without an explicit component.
        assertEquals(NewsActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        assertEquals("阿美", ((TextView) news.findViewById(R.id.action_bar_title)).getText().toString());
    }

    /**
     * The chat tabs are the TabLayout carrying the id action_bar_title inside main's fourth
     * fragment.
     */
    private static TabLayout chatNewsTabs(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.action_bar_title);
    }

    @Test
    public void arrivingMessagesAreConsumedOrShownOnTheConversationScreen() {
        connect("13900000032");
        // SYSTEM and PRIVATE messages are accepted and GROUP is refused; even a content with no
        // fields from u3 is accepted.
        assertTrue(deliver(Conversation.ConversationType.SYSTEM, "sys", InformationNotificationMessage.obtain("通知")));
        assertFalse(deliver(Conversation.ConversationType.GROUP, "g1", InformationNotificationMessage.obtain("群消息")));
        assertTrue(deliver(Conversation.ConversationType.PRIVATE, "u3", new MessageContent() {
        }));

        // With only main open, a message marked "apply" is accepted and keeps its text; the
        // rewrite below happens only once the conversation screen is open.
        InformationNotificationMessage elsewhere = InformationNotificationMessage.obtain("原文");
        elsewhere.setExtra("apply");
        TestApp.startMain();
        assertTrue(deliver(Conversation.ConversationType.PRIVATE, "u3", elsewhere));
        assertEquals("原文", elsewhere.getMessage());

        // Opened with the conversation URI for target u3, as a link into that chat would open it.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://com.quavitix.jubajia/conversation/private?targetId=u3"))).setup().get();
        // An extra other than "apply" is shown as it is in the tip window found by tv_news_tip.
        InformationNotificationMessage other = InformationNotificationMessage.obtain("订单已完成");
        other.setExtra("订单已完成");
        assertTrue(deliver(Conversation.ConversationType.PRIVATE, "u3", other));
        assertEquals("订单已完成", ((TextView) TestApp.window(R.id.tv_news_tip).findViewById(R.id.tv_news_tip)).getText().toString());
        InformationNotificationMessage apply = InformationNotificationMessage.obtain("原文");
        apply.setExtra("apply");
        // An "apply" extra replaces the message's own text with the receive_chat_end_application
        // string, and that string is what the tip shows.
        assertTrue(deliver(Conversation.ConversationType.PRIVATE, "u3", apply));
        String end = news.getString(R.string.receive_chat_end_application);
        assertEquals(end, apply.getMessage());
        assertEquals(end, ((TextView) TestApp.window(R.id.tv_news_tip).findViewById(R.id.tv_news_tip)).getText().toString());
    }

    @Test
    public void historyClearingRemovesDueConversationsAndKeepsTheRestForTheNextStart() throws InterruptedException {
        connect("13900000033");
        // Three private conversations h3, h4 and h5; h5 has no clearing entry and must survive
        // every step until the restart below.
        for (String id : new String[]{"h3", "h4", "h5"}) {
            deliver(Conversation.ConversationType.PRIVATE, id, InformationNotificationMessage.obtain("hi"));
        }
        long now = System.currentTimeMillis();
        // h3 is due a second ago and h4 three seconds from now; setting the list removes due
        // conversations at once and saves the remaining entries under "clearHistory".
        BaseApplication.setClearHistoryBeanList(new ArrayList<>(Arrays.asList(
                new ClearHistoryBean(Conversation.ConversationType.PRIVATE, "h3", now - 1000),
                new ClearHistoryBean(Conversation.ConversationType.PRIVATE, "h4", now + 3000))));
        TestApp.idle();
        assertTrue(conversations().containsAll(Arrays.asList("h4", "h5")));
        assertFalse(conversations().contains("h3"));
        assertEquals(1, BaseApplication.getClearHistoryBeanList().size());
        String saved = SPUtils.getInstance().getString("clearHistory");
        assertTrue(saved, saved.contains("h4") && !saved.contains("h3"));

        // Advancing only the looper's clock by five seconds leaves h4, so its due time is compared
        // with wall-clock time; the loop below lets real time pass now + 3000 before the looper
        // runs again, and then h4 goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(conversations().contains("h4"));
        while (System.currentTimeMillis() <= now + 3000) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(conversations().contains("h4"));
        assertTrue(conversations().contains("h5"));
        assertTrue(BaseApplication.getClearHistoryBeanList().isEmpty());
        // Once every entry is cleared, the saved value is an empty JSON array.
        assertEquals("[]", SPUtils.getInstance().getString("clearHistory"));

        // An entry for h5 with time 1 is long due; rerunning onCreate shows the saved list is read
        // on start and applied to the conversations.
        SPUtils.getInstance().put("clearHistory", "[{\"conversationType\":\"PRIVATE\",\"targetId\":\"h5\",\"currentTimeMillis\":1}]");
        BaseApplication.getInstance().onCreate();
        TestApp.idle();
        assertFalse(conversations().contains("h5"));
    }

    private static String loaded(Fragment page) {
        return shadowOf(webOf(page)).getLastLoadedUrl();
    }

    /**
     * Picks the AgentWeb WebView of whichever of the three community page types is given; any
     * other fragment fails with a ClassCastException.
     */
    private static WebView webOf(Fragment page) {
        return page instanceof CommunityDynamicFragment ? ((CommunityDynamicFragment) page).mAgentWeb.getWebCreator().getWebView()
                : page instanceof FriendDynamicFragment ? ((FriendDynamicFragment) page).mAgentWeb.getWebCreator().getWebView()
                : ((MembersOnlyFragment) page).mAgentWeb.getWebCreator().getWebView();
    }

    @Test
    public void aLogInBackAtMainReloadsThePagesWithItsTokenAndTheBackKeyGoesBackThenLeaves() {
        MainActivity main = TestApp.startMain().get();
        // With nobody logged in, main starts the log-in screen for a result.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        // A nonzero upper half of the request code means the request went through a fragment,
        // since the support FragmentActivity packs the fragment's index into those bits.
        assertTrue(toLogin.requestCode >> 16 != 0);
        LoginHomeActivity login = Robolectric.buildActivity(LoginHomeActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000034");
        login.findViewById(R.id.tv_get_code).performClick();
        // The code is entered only after the get-code button has turned disabled.
        TestApp.waitFor(() -> !login.findViewById(R.id.tv_get_code).isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(TestApp.sentCode("13900000034"));
        login.findViewById(R.id.tv_login).performClick();
        TestApp.waitFor(login::isFinishing);
        String token = UserBean.getInstance().token;
        // Only server log lines after this point count, so an attention request from before the
        // log-in cannot satisfy the wait.
        int logged = TestApp.SERVER.log().size();
        // Handing the login's result code back to main must make it fetch the attention feed with
        // the new token.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        TestApp.waitFor(() -> TestApp.SERVER.log().subList(logged, TestApp.SERVER.log().size()).stream()
                .anyMatch(line -> line.startsWith("POST user_shopvideo/attention ") && line.contains(token)));

        ViewPager pages = main.findViewById(R.id.vp_main);
        pages.setCurrentItem(1);
        TestApp.idle();
        CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().getFragments().get(1);
        TabLayout tabs = community.getView().findViewById(R.id.action_bar_title);
        assertEquals(3, tabs.getTabCount());
        // Selecting the third tab bolds its title span and leaves the first one normal.
        tabs.getTabAt(2).select();
        TestApp.idle();
        assertEquals(Typeface.BOLD, ((StyleSpan) ((Spanned) tabs.getTabAt(2).getText()).getSpans(0, 1, StyleSpan.class)[0]).getStyle());
        assertEquals(Typeface.NORMAL, ((StyleSpan) ((Spanned) tabs.getTabAt(0).getText()).getSpans(0, 1, StyleSpan.class)[0]).getStyle());
        List<Fragment> tabPages = community.getChildFragmentManager().getFragments();
        assertEquals(3, tabPages.size());
        // All three community pages reload with the new token as the end of their query.
        for (Fragment page : tabPages) {
            assertTrue(loaded(page), loaded(page).endsWith("?token=" + token));
        }

        pages.setCurrentItem(2);
        TestApp.idle();
        // Pages 2 and 4 load fixed addresses with no token.
        assertEquals("https://h5.example/portal_pl/pl_index.html", loadedIn(main, 2));
        pages.setCurrentItem(4);
        TestApp.idle();
        assertEquals("https://h5.example/portal_pl/pl_order.html", loadedIn(main, 4));

        // For each page: with history, ENTER is not consumed and BACK calls goBack once; without
        // history, BACK only shows the press-again toast. Only on the third page is BACK pressed a
        // second time, which finishes main.
        for (Fragment page : tabPages) {
            WebView web = webOf(page);
            shadowOf(web).setCanGoBack(true);
            assertFalse(TestApp.key(web, KeyEvent.KEYCODE_ENTER));
            TestApp.key(web, KeyEvent.KEYCODE_BACK);
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            shadowOf(web).setCanGoBack(false);
            TestApp.key(web, KeyEvent.KEYCODE_BACK);
            assertTrue(TestApp.shown(main.getString(R.string.press_again_end_program_tip)));
            assertFalse(main.isFinishing());
            if (page == tabPages.get(2)) {
                TestApp.key(web, KeyEvent.KEYCODE_BACK);
            }
        }
        assertTrue(main.isFinishing());
    }

    /**
     * Assumes the fragment's root view is a ViewGroup whose first child is its WebView.
     */
    private static String loadedIn(MainActivity main, int page) {
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(page);
        return shadowOf((WebView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0)).getLastLoadedUrl();
    }
}

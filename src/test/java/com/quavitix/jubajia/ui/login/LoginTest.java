/*
 * Follows a like tapped with no user through a code login and back to the like. The tap in the
 * launcher's nearby list starts LoginHomeActivity for a result and toasts that the login has
 * lapsed. That intent builds the login screen, where the test requests a code and reads it with
 * TestApp.sentCode. It tries a wrong code and then the right one. Success finishes the screen with
 * RESULT_OK, marks UserBean logged in and connects the IM client, after which the same like raises
 * the count.
 */
package com.quavitix.jubajia.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void likeWithoutUserLeadsToLoginWhereTheSentCodeLogsIn() {
        MainActivity main = TestApp.startMain().get();
        RecyclerView nearby = findNearbyList(main);
        // Rows must exist both in the adapter and as laid-out children, since getChildAt(0) is
        // used below.
        TestApp.waitFor(() -> nearby.getAdapter().getItemCount() > 0 && nearby.getChildCount() > 0);
        // Clears activities the launcher has already started, so the peek below only sees what the
        // like tap starts.
        shadowOf(main).clearNextStartedActivities();
        nearby.getChildAt(0).findViewById(R.id.ll_like).performClick();
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Login is started for a result, so it comes from the for-result queue; its intent is
        // reused to build the login screen.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginHomeActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", TestApp.latestToast());
        assertFalse(UserBean.getInstance().loginOk);

        ActivityController<LoginHomeActivity> controller = Robolectric.buildActivity(LoginHomeActivity.class, toLogin).setup();
        LoginHomeActivity login = controller.get();
        TextView getCode = login.findViewById(R.id.tv_get_code);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        getCode.performClick();
        TestApp.waitFor(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        String code = TestApp.sentCode("13800000001");

        ((EditText) login.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tv_login).performClick();
        TestApp.waitFor(() -> "验证码错误".equals(TestApp.latestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_code)).setText(code);
        login.findViewById(R.id.tv_login).performClick();
        TestApp.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserBean.getInstance().loginOk);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());

        // The same first row as before login; the like must now raise its count by one, for
        // example from 8 to 9, and select the like icon.
        TextView likes = nearby.getChildAt(0).findViewById(R.id.tv_likes);
        int before = Integer.parseInt(likes.getText().toString());
        nearby.getChildAt(0).findViewById(R.id.ll_like).performClick();
        TestApp.waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        assertNotNull(nearby.getChildAt(0).findViewById(R.id.iv_like));
        assertTrue(nearby.getChildAt(0).findViewById(R.id.iv_like).isSelected());
    }

    /**
     * findViewById returns the first match in depth-first order, so the search starts at the
     * search field's grandparent to reach the list beside the search box rather than another view
     * with the same id.
     */
    private static RecyclerView findNearbyList(MainActivity main) {
        return (RecyclerView) ((android.view.View) main.findViewById(R.id.et_search).getParent().getParent())
                .findViewById(R.id.base_recycler_view);
    }
}

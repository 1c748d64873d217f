package com.quavitix.jubajia.ui.web;

import android.content.Intent;
import android.webkit.WebView;

import com.quavitix.jubajia.TestApp;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.MainActivity;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.quavitix.jubajia.ui.home.HomeGasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void webScreensLoadTheirPagesWithTheToken() {
        TestApp.host();
        UserBean.getInstance().loginOk = true;
        UserBean.getInstance().token = "tok1";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "https://h5.example/portal/a.html")).setup().get();
        assertEquals("https://h5.example/portal/a.html", loaded(page.mAgentWeb.getWebCreator().getWebView()));
        page.mAgentWeb.getWebCreator().getWebView().getWebChromeClient().onReceivedTitle(null, "活动");
        assertEquals("活动", ((android.widget.TextView) page.findViewById(com.quavitix.jubajia.R.id.action_bar_title)).getText().toString());

        BusinessMainActivity shop = Robolectric.buildActivity(BusinessMainActivity.class,
                new Intent().putExtra("shopId", 2)).setup().get();
        assertEquals("https://h5.example/portal/sj_shop_index.html?id=2&token=tok1",
                loaded(shop.mAgentWeb.getWebCreator().getWebView()));
    }

    @Test
    public void gasPageReloadsWithTheNewToken() {
        MainActivity main = TestApp.startMain().get();
        HomeGasFragment gas = new HomeGasFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gas).commitNow();
        assertTrue(loaded(gas.mAgentWeb.getWebCreator().getWebView()).endsWith("lx_jyz_index.html?token="));
        UserBean.getInstance().token = "tok2";
        gas.reLoad();
        assertEquals("https://h5.example/web/lx_jyz_index.html?token=tok2", loaded(gas.mAgentWeb.getWebCreator().getWebView()));

        MJavascriptInterface bridge = (MJavascriptInterface) shadowOf(gas.mAgentWeb.getWebCreator().getWebView())
                .getJavascriptInterface("android");
        bridge.wecatPay("{\"partnerid\":\"p\",\"prepayid\":\"w1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        try {
            bridge.wecatPay("{\"partnerid\":\"p\"}");
            throw new AssertionError("a payment without its fields went out");
        } catch (NullPointerException expected) {
            // BaseApplication.wecatPay needs every field of the page's order
        }
    }
}

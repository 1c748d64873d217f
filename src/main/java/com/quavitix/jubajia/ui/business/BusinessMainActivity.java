/*
 * Supplies WebViewActivity's page URL: the shop id extra (0 when absent) and the current token are
 * appended as query parameters to the shop index page.
 */
package com.quavitix.jubajia.ui.business;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.ui.web.WebViewActivity;

/**
 * A shop's H5 page (extra "shopId").
 */
public class BusinessMainActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return getString(R.string.h5_chat_url, "https://h5.example/portal/", "sj_shop_index.html",
                "?id=" + getIntent().getIntExtra("shopId", 0) + "&token=" + UserBean.getInstance().token);
    }
}

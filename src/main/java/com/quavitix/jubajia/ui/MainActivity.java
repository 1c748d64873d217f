/*
 * Main screen that places five fragments, created with the activity, in a view pager tied to the
 * top tabs. It also opens the release screen from a bottom popup. Of the BaseActivity hooks, only
 * initView and initListener do any work. After a successful log-in result it reloads the first two
 * pages, and that depends on their positions in fragmentList.
 */
package com.quavitix.jubajia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.MyFragmentAdapter;
import com.quavitix.jubajia.ui.base.BaseActivity;
import com.quavitix.jubajia.ui.chat.home.ChatHomeFragment;
import com.quavitix.jubajia.ui.chat.news.ChatNewsFragment;
import com.quavitix.jubajia.ui.chat.order.ChatOrderFragment;
import com.quavitix.jubajia.ui.community.CommunityFragment;
import com.quavitix.jubajia.ui.home.HomeFragment;
import com.quavitix.jubajia.ui.release.ReleaseActivity;
import com.quavitix.jubajia.utils.ChoosePopWindowHelper;
import com.quavitix.jubajia.utils.OnProductPopLinster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: the top-level pages in a tab pager, and the shop's release entry.
 */
public class MainActivity extends BaseActivity {
    TabLayout tabMain;
    ViewPager vpMain;

    /**
     * This order fixes the tab order and must match the titles in initView. onActivityResult casts
     * positions 0 and 1 to HomeFragment and CommunityFragment, so reordering the list makes those
     * casts throw.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>() {{
        add(new HomeFragment());
        add(new CommunityFragment());
        add(new ChatHomeFragment());
        add(new ChatNewsFragment());
        add(new ChatOrderFragment());
    }};

    @Override
    protected Object getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tabMain = findViewById(R.id.tab_main);
        vpMain = findViewById(R.id.vp_main);
        String[] titles = {getString(R.string.home), getString(R.string.community), getString(R.string.chat),
                getString(R.string.news), getString(R.string.order)};
        vpMain.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titles));
        // setupWithViewPager builds one tab per page from getPageTitle, so the titles must line up
        // with the fragments.
        tabMain.setupWithViewPager(vpMain);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPlay() {
    }

    /**
     * A log-in asked for here or by a page inside (whose request code carries the fragment in its
     * high bits) reloads the pages with the new token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are compared because a request started from a fragment carries the
        // fragment's index in the high bits. For example, 0x10064 masks to 0x64, which is 100.
        if ((requestCode & 0xffff) == 100 && resultCode == RESULT_OK) {
            ((HomeFragment) fragmentList.get(0)).reLoad();
            ((CommunityFragment) fragmentList.get(1)).reLoad();
        }
    }

    @Override
    protected void initListener() {
        // The popup offers three choices, and onDismiss needs no action.
        findViewById(R.id.iv_release).setOnClickListener(v -> ChoosePopWindowHelper.popWindow(this, Gravity.BOTTOM,
                Arrays.asList(getString(R.string.release_video), getString(R.string.release_image), getString(R.string.release_text)),
                new OnProductPopLinster() {
                    @Override
                    public void onSelect(String text, int position) {
                        // Popup positions 0, 1 and 2 (video, image, text) become type 1, 2 and 3
                        // for ReleaseActivity.
                        startActivity(new Intent(MainActivity.this, ReleaseActivity.class).putExtra("type", position + 1));
                    }

                    @Override
                    public void onDismiss() {
                    }
                }));
    }
}

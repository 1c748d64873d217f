/*
 * Two-tab screen that pages between the chat list and the news fragment. initView fills the titles
 * and attaches a MyFragmentAdapter over the child fragment manager to the ViewPager. It then links
 * the TabLayout to the pager and styles the titles: the selected tab is bold at 17dp and an
 * unselected one is normal at 14dp. actionBarTitle and vpHome are assigned by
 * ChatNewsFragment_ViewBinding and must be set before initView uses them.
 */
package com.quavitix.jubajia.ui.chat.news;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.MyFragmentAdapter;
import com.quavitix.jubajia.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatNewsFragment extends BaseFragment {

    private ChatNewsChatFragment mChatNewsChatFragment = new ChatNewsChatFragment();
    private ChatNewsNewsFragment mChatNewsNewsFragment = new ChatNewsNewsFragment();

    /**
     * The list order sets the page order: index 0 is the chat page and index 1 the news page,
     * matching tittles[0] and tittles[1].
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>() {
        {
            add(mChatNewsChatFragment);
            add(mChatNewsNewsFragment);
        }
    };

    TabLayout actionBarTitle;
    ViewPager vpHome;

    /**
     * Sized for the two pages and filled in initView, because getString needs the fragment to be
     * attached.
     */
    private String[] tittles = new String[2];

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_chat_news;
    }

    @Override
    protected void initView(View view) {
        tittles[0] = getString(R.string.to_chat_with);
        tittles[1] = getString(R.string.news);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getChildFragmentManager(), fragmentList, tittles);
        vpHome.setAdapter(adapter);
        vpHome.setCurrentItem(0);
        actionBarTitle.setupWithViewPager(vpHome);
        // The selection listener is added only after this point, so the bold 17dp style of the
        // first tab has to be applied by hand.
        TabLayout.Tab tab = actionBarTitle.getTabAt(0);
        if (tab != null && tab.getText() != null) {
            String title = tab.getText().toString().trim();
            SpannableString spannedResult = new SpannableString(title);
            // Both spans cover the whole trimmed title, for example 0 to 2 for a two-character
            // title, and true makes 17 a dp size.
            spannedResult.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannedResult.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(spannedResult);
        }
        actionBarTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String title = tab.getText().toString().trim();
                    SpannableString spannedResult = new SpannableString(title);
                    spannedResult.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannedResult.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tab.setText(spannedResult);
                }
            }

            // Returns the tab that lost selection to normal weight at 14dp, so only the newly
            // selected tab stays emphasised.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    String title = tab.getText().toString().trim();
                    SpannableString spannedResult = new SpannableString(title);
                    spannedResult.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannedResult.setSpan(new AbsoluteSizeSpan(14, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tab.setText(spannedResult);
                }
            }

            // Reselecting a tab leaves its styling unchanged.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initData() {

    }
}

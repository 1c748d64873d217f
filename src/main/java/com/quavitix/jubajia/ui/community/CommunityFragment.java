/*
 * Three-tab community screen that pages between the community, friends and members-only fragments.
 * initView fills the titles and attaches a MyFragmentAdapter over the child fragment manager to
 * the ViewPager. It then links the TabLayout and styles the titles: bold 17dp when selected,
 * normal 14dp when not. reLoad passes the reload on to each attached child. actionBarTitle and
 * vpHome are assigned by CommunityFragment_ViewBinding.
 */
package com.quavitix.jubajia.ui.community;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.MyFragmentAdapter;
import com.quavitix.jubajia.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment {

    /**
     * The children are created along with this fragment and kept in fields, so reLoad calls the
     * same instances that were handed to the adapter.
     */
    private CommunityDynamicFragment mCommunityDynamicFragment = new CommunityDynamicFragment();
    private FriendDynamicFragment mFriendDynamicFragment = new FriendDynamicFragment();
    private MembersOnlyFragment mMembersOnlyFragment = new MembersOnlyFragment();

    /**
     * The list order is the page order and must match tittles: 0 community, 1 friends, 2 members
     * only.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>() {
        {
            add(mCommunityDynamicFragment);
            add(mFriendDynamicFragment);
            add(mMembersOnlyFragment);
        }
    };

    TabLayout actionBarTitle;
    ViewPager vpHome;

    /**
     * One entry per page, filled in initView, because getString needs the fragment to be attached.
     */
    private String[] tittles = new String[3];


    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_community;
    }

    @Override
    protected void initView(View view) {
        tittles[0] = getString(R.string.community_news);
        tittles[1] = getString(R.string.friends_updates);
        tittles[2] = getString(R.string.members_only);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getChildFragmentManager(), fragmentList, tittles);
        vpHome.setAdapter(adapter);
        vpHome.setCurrentItem(0);
        actionBarTitle.setupWithViewPager(vpHome);
        // The listener is added after this point, so the first tab's selected style is applied by
        // hand.
        TabLayout.Tab tab = actionBarTitle.getTabAt(0);
        if (tab != null && tab.getText() != null) {
            String title = tab.getText().toString().trim();
            SpannableString spannedResult = new SpannableString(title);
            spannedResult.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannedResult.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(spannedResult);
        }
        actionBarTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    if (tab == actionBarTitle.getTabAt(3)) {
                        TextView tabTv = tab.getCustomView().findViewById(R.id.tv_tab);
                        tabTv.setTextSize(17f);
                        tabTv.setTextColor(ColorUtils.getColor(R.color.color_333333));
                        tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        // The title is rebuilt as a SpannableString of its trimmed text, so "Hi "
                        // becomes "Hi" with both spans covering 0 to 2.
                        String title = tab.getText().toString().trim();
                        SpannableString spannedResult = new SpannableString(title);
                        spannedResult.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannedResult.setSpan(new AbsoluteSizeSpan(17, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tab.setText(spannedResult);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    if (tab == actionBarTitle.getTabAt(3)) {
                        TextView tabTv = tab.getCustomView().findViewById(R.id.tv_tab);
                        tabTv.setTextSize(14f);
                        tabTv.setTextColor(ColorUtils.getColor(R.color.color_999999));
                        tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    } else {
                        // Mirrors onTabSelected with normal weight at 14dp, so the tab that lost
                        // selection no longer looks selected.
                        String title = tab.getText().toString().trim();
                        SpannableString spannedResult = new SpannableString(title);
                        spannedResult.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannedResult.setSpan(new AbsoluteSizeSpan(14, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tab.setText(spannedResult);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The getActivity() checks limit the call to children that are attached to an activity, and a
     * child that is not yet attached is skipped.
     */
    public void reLoad() {
        if (mCommunityDynamicFragment != null && mCommunityDynamicFragment.getActivity() != null) {
            mCommunityDynamicFragment.reLoad();
        }
        if (mFriendDynamicFragment != null && mFriendDynamicFragment.getActivity() != null) {
            mFriendDynamicFragment.reLoad();
        }
        if (mMembersOnlyFragment != null && mMembersOnlyFragment.getActivity() != null) {
            mMembersOnlyFragment.reLoad();
        }
    }

    @Override
    protected void initData() {

    }
}

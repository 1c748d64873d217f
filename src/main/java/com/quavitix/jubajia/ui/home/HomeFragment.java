/*
 * Hosts the home screen: a ViewPager of four child fragments with matching tabs, and a camera
 * button that opens a release popup. initView builds the tabs and posts MSG_LOAD_DATA to mHandler,
 * which starts one background thread that reads province.json into the three static option lists
 * and then posts success or failure back. Tab text grows and turns bold when its tab is selected
 * and shrinks when it is deselected. Tab 3 uses its own inflated view, so it is styled through
 * that view instead. ButterKnife fills the view fields in onCreateView, and they stay valid only
 * until onDestroyView unbinds them.
 */
package com.quavitix.jubajia.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.MyFragmentAdapter;
import com.quavitix.jubajia.bean.JsonBean;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.quavitix.jubajia.ui.release.PersonalReleaseActivity;
import com.quavitix.jubajia.utils.GetJsonDataUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment {
    /**
     * Static, so the parsed picker data outlives this fragment; initJsonData replaces all three
     * lists, and their indices line up by province and then by city.
     */
    static List<JsonBean> options1Items = new ArrayList<>();
    static ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    static ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Set only after a full parse pass has posted MSG_LOAD_SUCCESS, and exposed to the package
     * through isIsLoaded.
     */
    private static boolean isLoaded = false;
    Unbinder unbinder;
    TabLayout actionBarTitle;
    private Activity activity = getActivity();
    ImageView ivCamera;
    ViewPager vpHome;
    private HomeAttentionFragment mHomeAttentionFragment = new HomeAttentionFragment();
    private HomeGymnasiumFragment mHomeGymnasiumFragment = new HomeGymnasiumFragment();
    private HomePersonalFragment mHomePersonalFragment = new HomePersonalFragment();
    private HomeMerchantFragment mHomeMerchantFragment=new HomeMerchantFragment();
    private HomeGasFragment mHomeGasFragment=new HomeGasFragment();
    private HomeCollarRedEnvelopeFragment mHomeCollarRedEnvelopeFragment=new HomeCollarRedEnvelopeFragment();
    /**
     * Only these four fragments become pages, so the merchant and gas fragments never get a tab
     * here; reLoad and hideSoftInput still check them.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>() {{
        add(mHomeAttentionFragment);
        add(mHomeGymnasiumFragment);
        add(mHomePersonalFragment);
        add(mHomeCollarRedEnvelopeFragment);
    }};
    /**
     * Only the first four slots are filled in initView, one title for each page in fragmentList,
     * in the same order.
     */
    private String[] tittles = new String[5];
    /**
     * Page index shown first; 1 selects the gymnasium page.
     */
    private int currentPage = 1;
    private PopupWindow popupWindow;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View view) {
        tittles[0] = getString(R.string.attention);
        tittles[1] = getString(R.string.gymnasium);
        tittles[2] = getString(R.string.personal);
        tittles[3] = getString(R.string.collar_red_envelope);
        // Starts the background parse of the region data; the handler makes sure only one thread
        // is ever created for it.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getChildFragmentManager(), fragmentList, tittles);
        vpHome.setAdapter(adapter);
        // The selection is set before setupWithViewPager so the tab row starts on the same page.
        vpHome.setCurrentItem(currentPage);
        actionBarTitle.setupWithViewPager(vpHome);
        // The selection listener is added only below, so the starting tab gets its selected style
        // (bold, 17dp) here by hand.
        TabLayout.Tab tabAt = actionBarTitle.getTabAt(currentPage);
        if (tabAt != null && tabAt.getText() != null) {
            String s = tabAt.getText().toString().trim();
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabAt.setText(spannableString);
        }
        // Tab 3 shows an inflated layout whose tv_tab text view the listener styles directly.
        TabLayout.Tab tab = actionBarTitle.getTabAt(3);
        if (tab != null) {
            tab.setCustomView(getTabImageView());
        }
        actionBarTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    // Tab 3 has a custom view, so its text view gets the size, color and weight;
                    // the other tabs get spans through setTabStyle.
                    if (tab == actionBarTitle.getTabAt(3)) {
                        TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                        tvTab.setTextSize(17);
                        tvTab.setTextColor(ColorUtils.getColor(R.color.color_333333));
                        tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        setTabStyle(tab, tab.getText().toString().trim(), true);
                    }
                    // Switching pages closes any open keyboard.
                    KeyboardUtils.hideSoftInput(getActivity());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    if (tab == actionBarTitle.getTabAt(3)) {
                        TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                        tvTab.setTextSize(14);
                        tvTab.setTextColor(ColorUtils.getColor(R.color.color_999999));
                        tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    } else {
                        setTabStyle(tab, tab.getText().toString().trim(), false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Refreshes each child fragment that is currently attached to an activity, and skips the rest.
     * The gas fragment uses its own reLoad, which rebuilds its token URL; the others rerun
     * initData.
     */
    public void reLoad(){
        if (mHomeAttentionFragment != null && mHomeAttentionFragment.getActivity() != null) {
            mHomeAttentionFragment.initData();
        }
        if (mHomeGymnasiumFragment != null && mHomeGymnasiumFragment.getActivity() != null) {
            mHomeGymnasiumFragment.initData();
        }
        if (mHomePersonalFragment != null && mHomePersonalFragment.getActivity() != null) {
            mHomePersonalFragment.initData();
        }
        if (mHomeMerchantFragment != null && mHomeMerchantFragment.getActivity() != null) {
            mHomeMerchantFragment.initData();
        }
        if (mHomeGasFragment != null && mHomeGasFragment.getActivity() != null) {
            mHomeGasFragment.reLoad();
        }
        if (mHomeCollarRedEnvelopeFragment != null && mHomeCollarRedEnvelopeFragment.getActivity() != null) {
            mHomeCollarRedEnvelopeFragment.initData();
        }
    }
    /**
     * Tells other classes in the package whether the region lists in the static fields are ready
     * to use.
     */
    static boolean isIsLoaded() {
        return isLoaded;
    }

    /**
     * Closes the keyboard for the search fields of the gymnasium and merchant fragments, but only
     * for those that are attached.
     */
    public void hideSoftInput() {
        if (mHomeGymnasiumFragment != null && mHomeGymnasiumFragment.getActivity() != null) {
            KeyboardUtils.hideSoftInput(mHomeGymnasiumFragment.etSearch);
        }
        if (mHomeMerchantFragment != null && mHomeMerchantFragment.getActivity() != null) {
            KeyboardUtils.hideSoftInput(mHomeMerchantFragment.etSearch);
        }

    }

    private Thread thread;
    /**
     * Receives the load messages. Success and failure are posted from the parsing thread and
     * arrive here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        // The file read and parse run off the main thread; the result comes back
                        // to this handler as a message.
                        thread = new Thread(() -> initJsonData());
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    showToast("Parse Failed");
                    break;

            }
        }
    };

    /**
     * Turns a JSON array text into JsonBean entries, one element at a time. If parsing fails, it
     * keeps the entries read before the error (none if the array itself is invalid), posts
     * MSG_LOAD_FAILED and returns that list.
     */
    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    private View getTabImageView() {
        return getLayoutInflater().inflate(R.layout.tab_image_layout, actionBarTitle, false);
    }

    int getCurrentPage() {
        return currentPage;
    }

    /**
     * Replaces the tab text with a spanned copy that is bold at 17dp when isBold is true and
     * normal at 14dp when it is false. The spans cover the whole string.
     */
    private void setTabStyle(TabLayout.Tab tab, String s, boolean isBold) {
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new StyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL), 0, s.length(), Spanned
                .SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(isBold ? 17 : 14, true), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(spannableString);
    }


    /**
     * Runs on the background thread. It reads province.json, sets the provinces, then builds the
     * city and area lists and posts MSG_LOAD_SUCCESS.
     */
    private void initJsonData() {//解析数据
        String JsonData = new GetJsonDataUtil().getJson(getActivity(), "province.json");//获取json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         */
        options1Items = jsonBean;
        // The city and area lists are built apart and swapped in at the end, so a second parse
        // replaces them rather than appending to the lists in use.
        ArrayList<ArrayList<String>> cityItems = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> areaItems = new ArrayList<>();
        // For example, a first province with two cities, the second of which has three areas,
        // gives options2Items.get(0) two names and options3Items.get(0).get(1) three areas.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            cityItems.add(CityList);
            /**
             * 添加地区数据
             */
            areaItems.add(Province_AreaList);
        }
        // The finished lists are assigned only now, after every province has been walked.
        options2Items = cityItems;
        options3Items = areaItems;
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds only after the base class has inflated the layout, because the binder looks up
        // views in that root.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This clears the view fields and the camera listener; calling it a second time throws.
        unbinder.unbind();
    }

    public void onViewClicked() {
        showPopupWindow();
    }

    /**
     * Shows the release popup above the camera button and dims the activity window to 70% while
     * the popup is open. Its dismiss listener sets the alpha back to full.
     */
    private void showPopupWindow() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_release, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with unspecified sizes gives the content's natural height, which the offset
        // below needs before the window is shown.
        contentView.measure(0, 0);
        contentView.findViewById(R.id.ll_upload_image).setVisibility(View.GONE);
        int[] startingLocation = new int[2];
        ivCamera.getLocationOnScreen(startingLocation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Gives the popup a background so that, together with setFocusable, touches outside it can
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int mPopupWindowHeight = contentView.getMeasuredHeight();
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        // The vertical offset is the camera button's top on screen minus the popup height. For
        // example, a top of 1800 and a height of 400 give an offset of 1400.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, startingLocation[1] - mPopupWindowHeight);
        // The same window attributes object is changed again here, so dismissing always sets the
        // alpha back to 1.
        popupWindow.setOnDismissListener(() -> {
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
        });
        // The upload item was hidden above, so shooting is the only option left, and it passes
        // type 1.
        contentView.findViewById(R.id.ll_shoot).setOnClickListener(v -> onClickListener(1));
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> popupWindow.dismiss());
    }

    /**
     * Opens PersonalReleaseActivity with the chosen position as the "type" extra, then closes the
     * popup.
     */
    private void onClickListener(int position) {
        Intent intent = new Intent(getActivity(), PersonalReleaseActivity.class);
        intent.putExtra("type", position);
        startActivity(intent);
        popupWindow.dismiss();
    }
}

/*
 * Shows a two-column, paginated feed of videos with adverts mixed in, filtered by a category tab
 * and a province/city/area choice. initView builds the tabs through getCate and wires tab
 * selection, the area picker and item clicks. Tab selection and the area picker each reload page 1
 * through initData. requestMessage first fetches the adverts, then fetches the video page, placing
 * an advert at every fifth slot. mHomeFindBeanList holds videos and adverts in display order and
 * is indexed by adapter position. sortId and opt1tx..opt3tx hold the current filter, which is sent
 * both to the list request and to the video screen.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.HomeFindAdapter;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.HomeFindBean;
import com.quavitix.jubajia.bean.SortBean;
import com.quavitix.jubajia.bean.UserBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.quavitix.jubajia.ui.web.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted inside a HomeFragment, because onViewClicked casts the parent fragment to it and
 * the area picker reads HomeFragment's static option lists.
 */
public class HomePersonalFragment extends BaseFragment {

    @BindView(R.id.tv_choose_area)
    AppCompatTextView tvChooseArea;
    @BindView(R.id.sort_bar_title)
    TabLayout sortBarTitle;
    @BindView(R.id.base_recycler_view)
    RecyclerView baseRecyclerView;
    
    /**
     * The adapter starts with no data and is handed mHomeFindBeanList through setNewData after
     * each change.
     */
    HomeFindAdapter mHomeFindAdapter = new HomeFindAdapter(null);
    /**
     * Click handlers read this list by adapter position, so it must stay in the same order as what
     * the adapter last displayed.
     */
    List<HomeFindBean> mHomeFindBeanList = new ArrayList<>(); //数据
    private List<HomeFindBean> adverts = new ArrayList<>(); // 插入的广告数据
    /**
     * Index into advertiseType for the next advert slot. requestMessage never resets it, so the
     * type rotation carries on across pages and refreshes until it wraps to 0.
     */
    private int advertiseTypeIndex = 0;
    /**
     * Reset on each request and counted up per inserted advert; it is only logged.
     */
    private int adCount = 0; // 广告的条数
    /**
     * Starts at 1. initData resets it, and load-more pre-increments it before each further
     * request.
     */
    private int pageIndex = 1;// 页码
    private String area = ""; // 区域
    private String[] advertiseType = new String[]{"grsp1", "grsp2", "grsp3", "grsp4", "grsp5", "grsp6"}; // 广告类型
    /**
     * Set to "0" for the all tab or to the matching category id. While it is still null or empty,
     * no cate_id is sent.
     */
    private String sortId;  // 分类ID
    private String sortName; // 分类名
    /**
     * Replaced by the parsed category list when getCate succeeds.
     */
    private List<SortBean> sorts = new ArrayList<>();

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Province, city and area, either from the picker or copied from the device location. They are
     * sent only when all three are non-empty.
     */
    private String opt1tx;
    private String opt2tx;
    private String opt3tx;

    public HomePersonalFragment() {

    }

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_home_personal;
    }

    @Override
    protected void initView(View view) {
        // 初始化partialRefreshLayout
        setSwipeRefresh();
        // 请求
        getCate();
        //二级页面标题
        for (int i = 0; i < sorts.size(); i++) {
            sortBarTitle.addTab(sortBarTitle.newTab().setText(sorts.get(i).getName()));
        }
        // 初始化选中tab
        TabLayout.Tab tabAt = sortBarTitle.getTabAt(0);
        if (tabAt != null && tabAt.getText() != null) {
            String title = tabAt.getText().toString().trim();
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabAt.setText(spannableString);
        }
        // Shows the located district when location succeeded, otherwise the prompt text.
        if (BaseApplication.isGetLocationSuccess()){
            tvChooseArea.setText(BaseApplication.getsBDLocation().getDistrict());
        } else {
            tvChooseArea.setText("选择区域");
        }
        // 展示标题
        sortBarTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles the tab, maps its title to sortId, then reloads from page 1 and hides
                // the keyboard.
                if (tab != null && tab.getText() != null) {
                    setTabStyle(tab, tab.getText().toString().trim(), true);
                    sortName = tab.getText().toString();
                    if (sortName.equals("全部")){
                        sortId = "0";
                    } else {
                        // There is no break, so with duplicate names the last match wins. If no
                        // name matches, sortId keeps its previous value.
                        for (int i = 0; i < sorts.size(); i++) {
                            if (sortName.equals(sorts.get(i).getName())) {
                                sortId = sorts.get(i).getId();
                            }
                        }
                    }
                    initData();//重新刷新页面
                    KeyboardUtils.hideSoftInput(getActivity());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getText() != null) {
                    setTabStyle(tab, tab.getText().toString().trim(), false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Only the two-column GridLayoutManager is passed on to the adapter setup.
        initAdapter(layoutManager, mHomeFindAdapter);
        // 点击事件
        mHomeFindAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // position is the index into the mixed video and advert list.
            HomeFindBean homeFindBean = mHomeFindBeanList.get(position);
            LogI("position", "adcount="+adCount+"position="+position+"isAdtype="+homeFindBean.getIs_adType());
            if (!homeFindBean.getIs_adType()) {
                Intent intent = new Intent(getActivity(), HomePersonalVideoActivity.class);
                intent.putExtra("videoId",  homeFindBean.getId());
                // 获取广告轮询位置: every advert before it, on this page or an earlier one, is left out
                for (int i = position - 1; i >= 0; i--) {
                    if (mHomeFindBeanList.get(i).getIs_adType()){ // 去掉前面插入的广告位置
                        position--;
                    }
                }
                LogI("position", "adcount="+adCount+"position="+position);
                // Example: a video at position 10 with adverts at 4 and 9 is sent as 8, its index
                // among the videos alone.
                intent.putExtra("position", position);

                // Uses the same all-three-or-nothing rule as the list request, so the video screen
                // gets the same area filter.
                if(!TextUtils.isEmpty(opt1tx) && !TextUtils.isEmpty(opt2tx) && !TextUtils.isEmpty(opt3tx)){
                    intent.putExtra("province", opt1tx);
                    intent.putExtra("city", opt2tx);
                    intent.putExtra("area", opt3tx);
                }
                if (!TextUtils.isEmpty(sortId)){
                    intent.putExtra("cate_id", sortId);
                }
                startActivity(intent);
            } else {
                Intent intent;
                // 是否是广告
                if (homeFindBean.getType() == 1) {
                    // 专题广告
                    intent = new Intent(getActivity(), HomeAdvertiseVideoActivity.class);
                    intent.putExtra("videoId", homeFindBean.getId());

                } else {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", homeFindBean.getRediret());
                }
                startActivity(intent);
            }
        });

        mHomeFindAdapter.setOnItemChildClickListener((adapter, itemView, position) -> {

            HomeFindBean homeFindBean = mHomeFindBeanList.get(position);

            switch (itemView.getId()) {
                case R.id.ll_like:
                    // 点赞数量
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", homeFindBean.getId());
                    params.put("class", 4); // 视频的点赞class == 4
                    // On success, the count and flag are flipped locally without reading the
                    // response. Example: 7 likes while liked becomes 6 and unliked. setNewData
                    // then redraws the whole list.
                    request("user_video/thumbsUpUser", params, new OnDZHttpListener() {
                        @Override
                        public void onSucceed(JsonObject result) {
                            LogI("onSuccess: " + result);
                            int thumbsupNumber = homeFindBean.getThumbs_up();
                            // 重新设置点赞人数
                            if (homeFindBean.isIs_thumbs_up()) {
                                // 取消点赞
                                thumbsupNumber -= 1;
                                homeFindBean.setThumbs_up(thumbsupNumber);
                            } else {
                                thumbsupNumber += 1;
                                homeFindBean.setThumbs_up(thumbsupNumber);
                            }
                            // 设置点赞标记
                            homeFindBean.setIs_thumbs_up(!homeFindBean.isIs_thumbs_up());
                            mHomeFindAdapter.setNewData(mHomeFindBeanList);
                        }

                        @Override
                        public void onFailed(JsonObject result) {
                        }
                    });
                    break;
                case R.id.iv_head_img:
                    //跳转我的个人页面
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // Fills the h5_chat_url format with a base address, the profile page for the
                    // item's uid, and the current user's token.
                    intent.putExtra("url", getString(R.string.h5_chat_url, "https://videoapp.example/h5/", "sj_my_info.html?id=" + mHomeFindBeanList.get(position).getUid(), "&token=" + UserBean.getInstance().token));
                    startActivity(intent);
                    break;
                default:
                    break;

            }
        });

    }

    @Override
    protected void initData() {
        // Every reload starts from page 1. requestMessage then clears the old list once that page
        // arrives.
        pageIndex = 1;
        requestMessage(pageIndex);
    }

    /**
     * 获取分页视频
     *
     * @param index   页码
     */
    private void requestMessage(int index) {
        adCount = 0;// 初始化广告条数
        // 获取广告
        Map<String, Object> params = new HashMap<>();
        params.put("page", "grsp");
        params.put("first_num", 1);
        params.put("num", 10);

        request("user_shop/getNewShopAdvertis", params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject result) {
                // Holds the advert lists keyed by type name. It is captured by the inner callback
                // for insertion.
                JsonObject jsonObject = result.get("data").getAsJsonObject(); //转Json
                // 请求服务
                Map<String, Object> myParams = new HashMap<>();
                myParams.put("page", index);
                if (!TextUtils.isEmpty(sortId)){
                    myParams.put("cate_id", sortId);
                }
                // Picker values win when all three are set. Otherwise the device location is used
                // and also stored into opt1tx..opt3tx and the label, so later pages and the video
                // screen reuse it.
                if(!TextUtils.isEmpty(opt1tx) && !TextUtils.isEmpty(opt2tx) && !TextUtils.isEmpty(opt3tx)){
                    myParams.put("province", opt1tx);
                    myParams.put("city", opt2tx);
                    myParams.put("area", opt3tx);
                } else {
                    if (BaseApplication.isGetLocationSuccess()){
                        myParams.put("province", BaseApplication.getsBDLocation().getProvince());
                        myParams.put("city", BaseApplication.getsBDLocation().getCity());
                        myParams.put("area", BaseApplication.getsBDLocation().getDistrict());
                        opt1tx = myParams.get("province").toString();
                        opt2tx = myParams.get("city").toString();
                        opt3tx = myParams.get("area").toString();
                        tvChooseArea.setText(opt3tx);
                    }

                }
                request("user_video/getVideoList", myParams, new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject result) {
                        int perPage;
                        // Falls back to 10 items per page when the response omits per_page.
                        if (result.get("per_page") == null) {
                            perPage = 10; // 条数处理
                        } else {
                            perPage = result.get("per_page").getAsInt(); // 条数处理
                        }
                        List<HomeFindBean> videos = mGson.fromJson(result.get("data").getAsJsonArray(), new TypeToken<List<HomeFindBean>>() {
                        }.getType());
                        // 插入广告, 5个
                        LogI("advertising", "" + jsonObject.size());
                        // Inserting grows videos.size(), which the loop bound rereads. Example: 10
                        // videos get an advert at index 4 (size 11), then one at index 9 (size
                        // 12), and the loop stops at 14.
                        for (int i = 4; i < videos.size(); i += 5) {
                            // Scans ad types from advertiseTypeIndex, skipping empty ones, and
                            // takes only the first ad of the first non-empty type. If every
                            // remaining type is empty, this slot gets no ad.
                            for (; advertiseTypeIndex < jsonObject.size(); ) {
                                adverts.clear();
                                // advertiseTypeIndex is bounded by the data object's key count,
                                // so that count must not exceed the six advertiseType entries,
                                // and each key read must hold an array.
                                adverts = mGson.fromJson(jsonObject.get(advertiseType[advertiseTypeIndex]).getAsJsonArray(), new TypeToken<List<HomeFindBean>>() {
                                }.getType());
                                LogI("=====" + advertiseType[advertiseTypeIndex]);
                                if (adverts.isEmpty()) {
                                    // 如果广告没有
                                    advertiseTypeIndex++;
                                } else {
                                    // 添加广告
                                    adverts.get(0).setIs_adType(true);
                                    videos.add(i, adverts.get(0));
                                    adCount++;// 广告条数加一
                                    advertiseTypeIndex++;
                                    break;
                                }
                            }
                            // Wraps advertiseTypeIndex so the rotation starts over at the first
                            // type.
                            if (advertiseTypeIndex >= jsonObject.size()) {
                                advertiseTypeIndex = 0;
                            }
                        }

                        LogI("advertising-listSize",""+videos.size());
                        // Page 1 replaces the list, and later pages append to it.
                        if (index == 1) {
                            mHomeFindBeanList.clear();
                        }
                        // 上拉加载
                        if (index == 1 && perPage <= videos.size()) {
                            // The pre-increment stores the new page in pageIndex before the call,
                            // so the first load-more asks for page 2.
                            mHomeFindAdapter.setOnLoadMoreListener(() -> requestMessage(++pageIndex), baseRecyclerView);
                        }
                        // 刷新完成
                        setSwipeRefreshFalse();
                        mHomeFindBeanList.addAll(videos);
                        mHomeFindAdapter.setNewData(mHomeFindBeanList);
                        // A short page ends paging through loadMoreEnd. A full page re-arms
                        // loading through loadMoreComplete.
                        if (videos.size() < perPage) {
                            mHomeFindAdapter.loadMoreEnd();
                        } else {
                            mHomeFindAdapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onFailed(JsonObject result) {

                    }
                });
            }

            @Override
            public void onFailed(JsonObject result) {
            }
        });
    }

    /**
     * 获取分类标题
     */
    private void getCate() {
        HashMap<String, Object> params = new HashMap<>();
        LogI("personalFragment", "调用接口confing/getCate");
        request("confing/getCate", params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject result) {
                sorts = mGson.fromJson(result.get("data").getAsJsonArray(), new TypeToken<List<SortBean>>() {
                }.getType());
                // Stops the refresh indicator once the categories arrive.
                setSwipeRefreshFalse();
                for (int i = 0; i < sorts.size() + 1; i++) {
                    if (i == 0) {
                        sortBarTitle.addTab(sortBarTitle.newTab().setText("全部"));
                    } else {
                        sortBarTitle.addTab(sortBarTitle.newTab().setText(sorts.get(i - 1).getName()));
                    }
                }
                sortBarTitle.getTabAt(0);
            }

            @Override
            public void onFailed(JsonObject result) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the annotated views to the view the base class inflated. The Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.ll_choose_area)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_area:
                ((HomeFragment) getParentFragment()).hideSoftInput();
                showOptionsPickerView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields after the view is destroyed. Calling it twice throws.
        unbinder.unbind();
    }

    /**
     * 设置选中和未选中的状态
     * @param tab currentTab
     * @param title 标题
     * @param selectFlag 是否是选中
     */
    private void setTabStyle(TabLayout.Tab tab, String title, boolean selectFlag) {
        // Selected tabs get bold 15 and unselected tabs normal 12. The true flag makes
        // AbsoluteSizeSpan treat the size as dip.
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new StyleSpan(selectFlag ? Typeface.BOLD : Typeface.NORMAL), 0,
                title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(selectFlag ? 15 : 12, true), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(spannableString);
    }

    /**
     *
     * 联动选择地区
     * */
    private void showOptionsPickerView() {
        // Does nothing until HomeFragment reports its region lists as loaded.
        if (HomeFragment.isIsLoaded()) {
            // Converts the three chosen indices to names, using an empty string when a level has
            // no entries. An empty value makes requestMessage fall back to the device location.
            OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                opt1tx = HomeFragment.options1Items.size() > 0
                        ? HomeFragment.options1Items.get(options1).getPickerViewText() : "";

                opt2tx = HomeFragment.options2Items.size() > 0 && HomeFragment.options2Items.get(options1).size() > 0
                        ? HomeFragment.options2Items.get(options1).get(options2) : "";

                opt3tx = HomeFragment.options2Items.size() > 0 && HomeFragment.options3Items.get(options1).size() > 0 && HomeFragment.options3Items.get(options1).get(options2).size() > 0
                        ? HomeFragment.options3Items.get(options1).get(options2).get(options3) : "";

                tvChooseArea.setText(opt3tx);
                initData();//重新刷新页面
            }).build();

            // The three lists are passed as linked levels, so each province index selects its
            // cities and each city its areas.
            pvOptions.setPicker(HomeFragment.options1Items, HomeFragment.options2Items, HomeFragment.options3Items);//三级选择器
            pvOptions.show();
        }
    }

}

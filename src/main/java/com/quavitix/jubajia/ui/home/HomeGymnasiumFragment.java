/*
 * Shows a two-column staggered grid of video and image posts loaded page by page from
 * "user_shopvideo/newlook", filtered by a search term and a province/city/area triple. initView
 * wires the grid, the row and child clicks and the keyboard Enter search. initData resets to page
 * 1 and calls requestMessage, which builds the request from the search box, the picked area or the
 * device location, and merges each reply into mHomeFindBeanList. The area picker stores its three
 * picks in opt1tx to opt3tx and reloads; later pages reuse the saved search field and the stored
 * area. mHomeFindBeanList is the one list handed to the adapter, so click positions index it
 * directly.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.StringUtils;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.HomeFindAdapter;
import com.quavitix.jubajia.application.BaseApplication;
import com.quavitix.jubajia.bean.HomeFindBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseFragment;
import com.quavitix.jubajia.ui.business.BusinessMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeGymnasiumFragment extends BaseFragment {
    /**
     * Starts empty; each reply or like toggle hands it mHomeFindBeanList through setNewData.
     */
    HomeFindAdapter        mHomeFindAdapter = new HomeFindAdapter(null);
    RecyclerView baseRecyclerView;
    TextView     tvChooseArea;
    EditText     etSearch;
    /**
     * Rows of every page loaded so far, cleared only when a page-1 reply arrives.
     */
    List<HomeFindBean> mHomeFindBeanList = new ArrayList<>();
    /**
     * Page last requested: initData sets it back to 1, and the load-more listener pre-increments
     * it before each further request.
     */
    private int    pageIndex = 1;
    /**
     * Province, city and area sent with each request, set by the picker or copied from the device
     * location when any of the three is empty.
     */
    private String opt1tx;
    private String opt2tx;
    private String opt3tx;
    /**
     * The search term of the first page, kept for the later pages: the box is emptied once the
     * first page has come.
     */
    private String search;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_home_gymnasium;
    }

    @Override
    protected void initView(View view) {
        setSwipeRefresh();
        // The label starts as the located district, or the generic nearby text, until a reply or
        // the picker changes it.
        if (BaseApplication.isGetLocationSuccess()) {
            tvChooseArea.setText(BaseApplication.getsBDLocation().getDistrict());
        } else {
            tvChooseArea.setText(StringUtils.getString(R.string.nearby_gym));
        }

        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止item交换位置
        initAdapter(manager, mHomeFindAdapter);

        // Type 1 opens the video screen with extra "videoId", type 2 the image screen with extra
        // "Id"; any other type only shows an error toast.
        mHomeFindAdapter.setOnItemClickListener((adapter, view1, position) -> {
            HomeFindBean bean = mHomeFindBeanList.get(position);
            if (bean.getType() == 1) {//视频
                Intent intent = new Intent(getActivity(), HomeAdvertiseVideoActivity.class);
                intent.putExtra("videoId", bean.getId());
                startActivity(intent);
            } else if (bean.getType() == 2) {//图片
                startActivity(new Intent(getActivity(), HomeImageActivity.class).putExtra("Id", bean.getId()));
            } else {
                showToast(getString(R.string.error));
            }
        });

        // The like count and flag change only after the server reports success, so a failed
        // request leaves the row unchanged.
        mHomeFindAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            final HomeFindBean homeFindBean = mHomeFindBeanList.get(position);
            if (view1.getId() == R.id.ll_like) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", homeFindBean.getId());
                map.put("class", 1);
                request("user_video/thumbsUpUser", map, new OnDZHttpListener() {
                    @Override
                    public void onSucceed(JsonObject response) {
                        LogI("onSuccess: " + response);
                        // Example: 5 likes and already liked gives 4 and not liked; 5 and not
                        // liked gives 6 and liked. The flag is flipped after the count so the
                        // count reads the old state.
                        int thumbsUp = homeFindBean.getThumbs_up();
                        if (homeFindBean.isIs_thumbs_up()) {
                            homeFindBean.setThumbs_up(--thumbsUp);
                        } else {
                            homeFindBean.setThumbs_up(++thumbsUp);
                        }
                        homeFindBean.setIs_thumbs_up(!homeFindBean.isIs_thumbs_up());
                        // The whole list is passed again so the changed row redraws.
                        mHomeFindAdapter.setNewData(mHomeFindBeanList);
                    }

                    @Override
                    public void onFailed(JsonObject response) {

                    }
                });
            } else if (view1.getId() == R.id.iv_head_img) {
                // The head image opens the shop page with the row's shop_id.
                Intent intent = new Intent(getActivity(), BusinessMainActivity.class);
                intent.putExtra("shopId", homeFindBean.getShop_id());
                startActivity(intent);
            }
        });

        // Only the Enter key-down is consumed: an empty box shows a tip, otherwise the list
        // reloads from page 1; every other key event returns false and reaches the EditText.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//判断是否点击了键盘enter事件
                if (TextUtils.isEmpty(etSearch.getText())) {
                    showToast(StringUtils.getString(R.string.search_content_is_null_tip));
                } else {
                    initData();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    protected void initData() {
        // Each new search or area pick restarts at page 1, whose reply clears the old rows.
        pageIndex = 1;
        requestMessage(pageIndex);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_area:
                ((HomeFragment) getParentFragment()).hideSoftInput();
                showOptionsPickerView();
                break;
            case R.id.iv_search://搜索
                if (!TextUtils.isEmpty(etSearch.getText())) {
                    initData();
                } else {
                    showToast(StringUtils.getString(R.string.search_content_is_null_tip));
                }
                break;
        }
    }

    /**
     * Page 1 reads the search box into search; higher pages reuse it.
     */
    private void requestMessage(final int index) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", index);
        // The term is sent trimmed. An empty box at page 1 sends no "search" key.
        if (index == 1) {
            search = etSearch.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(search)) {
            map.put("search", search);
        }

        // The picked area is sent only when all three parts are non-empty; otherwise the located
        // area is sent and copied into opt1tx to opt3tx, so later requests take the first branch.
        // With no picks and no location, no area keys are sent.
        if (!TextUtils.isEmpty(opt1tx) && !TextUtils.isEmpty(opt2tx) && !TextUtils.isEmpty(opt3tx)) {
            map.put("province", opt1tx);
            map.put("city", opt2tx);
            map.put("area", opt3tx);
        } else {
            if (BaseApplication.isGetLocationSuccess()) {
                map.put("province", BaseApplication.getsBDLocation().getProvince());
                map.put("city", BaseApplication.getsBDLocation().getCity());
                map.put("area", BaseApplication.getsBDLocation().getDistrict());
                opt1tx = map.get("province").toString();
                opt2tx = map.get("city").toString();
                opt3tx = map.get("area").toString();
                tvChooseArea.setText(opt3tx);
            }
        }

        request("user_shopvideo/newlook", map, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject response) {
                // The box is emptied after every successful reply, which is why the page-1 term
                // lives in search.
                etSearch.setText("");
                JsonObject data = response.get("data").getAsJsonObject();
                int perPage;
                // A reply without per_page is treated as 10 rows per page.
                if (data.get("per_page") == null) {
                    perPage = 10;
                } else {
                    perPage = data.get("per_page").getAsInt();
                }
                List<HomeFindBean> homeFindBeanList = mGson.fromJson(data.get("data").getAsJsonArray(), new TypeToken<List<HomeFindBean>>() {
                }.getType());
                // Old rows are cleared only when the page-1 reply arrives, so they stay on screen
                // while it loads.
                if (index == 1) {
                    mHomeFindBeanList.clear();
                }
                // Load-more is attached only when page 1 comes back full: with perPage 10, 10 rows
                // attach it and 7 do not.
                if (index == 1 && perPage <= homeFindBeanList.size()) {
                    mHomeFindAdapter.setOnLoadMoreListener(() -> requestMessage(++pageIndex), baseRecyclerView);
                }
                // Data arrived, so the pull-to-refresh spinner is stopped.
                setSwipeRefreshFalse();
                mHomeFindBeanList.addAll(homeFindBeanList);
                mHomeFindAdapter.setNewData(mHomeFindBeanList);
                // A short page ends load-more; a full one lets the next scroll ask for another
                // page. Example: perPage 10 and 3 rows calls loadMoreEnd.
                if (homeFindBeanList.size() < perPage) {
                    mHomeFindAdapter.loadMoreEnd();
                } else {
                    mHomeFindAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(JsonObject response) {

            }
        });
    }

    //弹出选择器
    private void showOptionsPickerView() {
        // The picker opens only after HomeFragment reports its region lists loaded; before that
        // the click does nothing.
        if (HomeFragment.isIsLoaded()) {
            // The callback gets the selected index at each of the three levels; any level whose
            // list is empty yields "".
            OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
                //返回的分别是三个级别的选中位置
                opt1tx = HomeFragment.options1Items.size() > 0 ?
                        HomeFragment.options1Items.get(options1).getPickerViewText() : "";

                opt2tx = HomeFragment.options2Items.size() > 0
                        && HomeFragment.options2Items.get(options1).size() > 0 ?
                        HomeFragment.options2Items.get(options1).get(options2) : "";

                opt3tx = HomeFragment.options2Items.size() > 0
                        && HomeFragment.options3Items.get(options1).size() > 0
                        && HomeFragment.options3Items.get(options1).get(options2).size() > 0 ?
                        HomeFragment.options3Items.get(options1).get(options2).get(options3) : "";

                // The label shows the chosen area and the list reloads from page 1; if any level
                // came back "", requestMessage sends the located area instead.
                tvChooseArea.setText(opt3tx);
                initData();
            }).build();

            // The levels are linked by index: options2Items.get(i) holds the entries under
            // province i, options3Items.get(i).get(j) those under entry j.
            pvOptions.setPicker(HomeFragment.options1Items, HomeFragment.options2Items, HomeFragment.options3Items);//三级选择器
            pvOptions.show();
        }
    }
}

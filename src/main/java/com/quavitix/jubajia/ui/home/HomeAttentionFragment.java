/*
 * Shows a two-column, paged feed of videos from the shops the user follows, taken from
 * "user_shopvideo/attention". initData resets to page 1. requestMessage fetches a page, replaces
 * or extends the shared list and sets the adapter's load-more state. Scrolling to the end asks for
 * the next page once the first page came back full. Taps on an item or on its views index into the
 * same list, for opening a video or a shop, or for liking a video.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.adapter.HomeFindAdapter;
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

public class HomeAttentionFragment extends BaseFragment {


  RecyclerView baseRecyclerView;
  /**
   * Created with no data; every list update goes through setNewData.
   */
  HomeFindAdapter mHomeFindAdapter = new HomeFindAdapter(null);
  /**
   * Backing list for the adapter. Click positions index into it, so it has to stay in step with
   * what the adapter shows.
   */
  List<HomeFindBean> mHomeFindBeanList = new ArrayList<>();
  /**
   * The page last requested. initData sets it back to 1, and each load-more adds 1 before
   * requesting.
   */
  private int pageIndex = 1;

  @Override
  protected Object getContentLayout() {
    return R.layout.fragment_home_attention;
  }

  @Override
  protected void initView(View view) {
    setSwipeRefresh();
    // Two vertical columns. GAP_HANDLING_NONE stops the grid from moving items between columns to
    // fill gaps.
    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    initAdapter(staggeredGridLayoutManager, mHomeFindAdapter);
    mHomeFindAdapter.setOnItemClickListener((adapter, view1, position) -> {
      HomeFindBean homeFindBean = mHomeFindBeanList.get(position);
      // For type 1, the item's id is passed as the video activity's "videoId" extra.
      if (homeFindBean.getType() == 1) {
        Intent intent = new Intent(getActivity(), HomeAdvertiseVideoActivity.class);
        intent.putExtra("videoId", homeFindBean.getId());
        startActivity(intent);
      } else if (homeFindBean.getType() == 2) {
        Intent intent = new Intent(getActivity(), HomeAdvertiseVideoActivity.class);
      } else {
        Intent intent = new Intent(getActivity(), HomeAdvertiseVideoActivity.class);
      }
    });
    mHomeFindAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
      HomeFindBean bean = mHomeFindBeanList.get(position);
      if (view1.getId() == R.id.ll_like) {
        // 喜欢
        Map<String, Object> params = new HashMap<>();
        // Sends the video id with class 1, the same call for liking and unliking.
        params.put("id", bean.getId());
        params.put("class", 1);
        request("user_video/thumbsUpUser", params, new OnDZHttpListener() {
          @Override
          public void onSucceed(JsonObject jsonObject) {
            LogI("onSuccess: " + jsonObject);
            // Changes the local count in the direction of the old flag. For example, 5 when liked
            // becomes 4; 5 when not liked becomes 6. The flag is flipped afterwards, and the whole
            // list is pushed to the adapter again.
            int thumbCount = bean.getThumbs_up();
            if (bean.isIs_thumbs_up()) {
              bean.setThumbs_up(thumbCount - 1);
            } else {
              bean.setThumbs_up(thumbCount + 1);
            }
            bean.setIs_thumbs_up(!bean.isIs_thumbs_up());
            mHomeFindAdapter.setNewData(mHomeFindBeanList);
          }

          @Override
          public void onFailed(JsonObject jsonObject) {

          }
        });
      } else if (view1.getId() == R.id.iv_head_img) {
        // Opens the shop page for the item's shop_id.
        Intent intent = new Intent(getActivity(), BusinessMainActivity.class);
        intent.putExtra("shopId", bean.getShop_id());
        startActivity(intent);
      }
    });
  }

  @Override
  protected void initData() {
    // A refresh starts over from page 1, so requestMessage clears the old items.
    pageIndex = 1;
    requestMessage(pageIndex);
  }

  private void requestMessage(int index) {
    Map<String, Object> params = new HashMap<>();
    params.put("page", index);
    request("user_shopvideo/attention", params, new OnDZHttpListener() {
      @Override
      public void onSucceed(JsonObject jsonObject) {
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        // Uses 10 items per page when the response has no "per_page".
        int perPage = (data.get("per_page") == null ? 10 : data.get("per_page").getAsInt());
        List<HomeFindBean> msgList = mGson.fromJson(data.get("data").getAsJsonArray(), new TypeToken<List<HomeFindBean>>() {
        }.getType());
        // Clears old items only for page 1, so a refresh replaces the list while later pages add
        // to it.
        if (index == 1) mHomeFindBeanList.clear();
        // Sets up load-more only when the first page is full. For example, with perPage 10, 10
        // items set it up and 7 items do not.
        if (index == 1 && perPage <= msgList.size()) {
          mHomeFindAdapter.setOnLoadMoreListener(() -> {
            pageIndex++;
            requestMessage(pageIndex);
          }, baseRecyclerView);
        }
        // Stops the pull-to-refresh indicator once a page has arrived.
        setSwipeRefreshFalse();
        mHomeFindBeanList.addAll(msgList);
        mHomeFindAdapter.setNewData(mHomeFindBeanList);
        // A short page means no more data. For example, 4 of 10 ends loading, while 10 of 10 lets
        // the next page load.
        if (msgList.size() < perPage) mHomeFindAdapter.loadMoreEnd();
        else mHomeFindAdapter.loadMoreComplete();
      }

      @Override
      public void onFailed(JsonObject jsonObject) {

      }
    });
  }
}

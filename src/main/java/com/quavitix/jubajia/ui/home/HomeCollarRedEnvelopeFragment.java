/*
 * A paged list of red-envelope adverts. initData resets to page 1 and requests it. Each answer
 * either replaces or extends mBeanList, which is then handed to the adapter. The server's page
 * size decides whether load-more is armed and when the end is reached. An item tap opens
 * HomeImageActivity with the advert id found in mBeanList at that position.
 */
package com.quavitix.jubajia.ui.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quavitix.jubajia.R;
import com.quavitix.jubajia.bean.HomeCollarRedEnvelopeBean;
import com.quavitix.jubajia.constant.OnDZHttpListener;
import com.quavitix.jubajia.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The red-envelope adverts, page by page; a tap opens the advert.
 */
public class HomeCollarRedEnvelopeFragment extends BaseFragment {
    RecyclerView baseRecyclerView;
    /**
     * The list the adapter shows after setNewData. Item clicks index into it, so it must stay the
     * adapter's data.
     */
    List<HomeCollarRedEnvelopeBean> mBeanList = new ArrayList<>();
    BaseQuickAdapter<HomeCollarRedEnvelopeBean, BaseViewHolder> mAdapter =
            new BaseQuickAdapter<HomeCollarRedEnvelopeBean, BaseViewHolder>(R.layout.item_red_envelope, null) {
                @Override
                protected void convert(BaseViewHolder helper, HomeCollarRedEnvelopeBean item) {
                    Glide.with(mContext).load(item.getImg()).into((ImageView) helper.getView(R.id.iv_cover));
                    helper.setText(R.id.tv_title, item.getTitle()).setText(R.id.tv_user_name, item.getShop_name());
                }
            };
    /**
     * The last page requested. The load-more listener increments it before each further request.
     */
    private int pageIndex = 1;

    @Override
    protected Object getContentLayout() {
        return R.layout.fragment_home_collar_red_envelope;
    }

    @Override
    protected void initView(View view) {
        baseRecyclerView = view.findViewById(R.id.base_recycler_view);
        setSwipeRefresh();
        initAdapter(mAdapter);
        // The advert's id is sent under the "Id" extra.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Intent intent = new Intent(getActivity(), HomeImageActivity.class);
            intent.putExtra("Id", mBeanList.get(position).getId());
            startActivity(intent);
        });
    }

    @Override
    protected void initData() {
        // Starting again at page 1 means the answer replaces the list instead of adding to it.
        pageIndex = 1;
        requestMessage(pageIndex);
    }

    private void requestMessage(int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", index);
        request("user_shop/getRedEnvelopeAdvertis", params, new OnDZHttpListener() {
            @Override
            public void onSucceed(JsonObject jsonObject) {
                JsonObject data = jsonObject.get("data").getAsJsonObject();
                // Falls back to 10 when the server leaves out per_page.
                int perPage = data.get("per_page") == null ? 10 : data.get("per_page").getAsInt();
                List<HomeCollarRedEnvelopeBean> list = mGson.fromJson(data.get("data").getAsJsonArray(), new TypeToken<List<HomeCollarRedEnvelopeBean>>() {
                }.getType());
                // A first-page answer replaces the list, so repeating page 1 does not duplicate
                // items.
                if (index == 1) mBeanList.clear();
                // Load-more is armed only when page 1 comes back full. With per_page 10, ten items
                // arm it; seven items leave it off because there is nothing more to fetch.
                if (index == 1 && perPage <= list.size()) {
                    // ++pageIndex advances the shared counter before the request goes out, so
                    // pages 2, 3 and so on follow in order.
                    mAdapter.setOnLoadMoreListener(() -> requestMessage(++pageIndex), baseRecyclerView);
                }
                mBeanList.addAll(list);
                mAdapter.setNewData(mBeanList);
                // A short page, for example 4 of 10, ends paging. A full page lets the adapter ask
                // for the next one.
                if (list.size() < perPage) mAdapter.loadMoreEnd();
                else mAdapter.loadMoreComplete();
            }

            @Override
            public void onFailed(JsonObject jsonObject) {
            }
        });
    }
}

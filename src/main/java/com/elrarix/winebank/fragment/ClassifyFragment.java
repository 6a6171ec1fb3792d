/*
 * Shows a grid of brands under four tabs, loads each tab's brands from a remote getbrand endpoint,
 * and opens a search screen for the brand the user taps. init runs from onViewCreated, wires the
 * grid to a BrandAdapter and fetches type 1. A tab tap calls reset to grey out every tab,
 * highlights the chosen tab, fetches its type and records it in flag. The network callback
 * replaces the adapter's contents only when the reply's ret is 1.
 */
package com.elrarix.winebank.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.SearchResultActivity;
import com.elrarix.winebank.adapter.BrandAdapter;
import com.elrarix.winebank.bean.Brand;
import com.elrarix.winebank.bean.ret.BrandsRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_classify)
public class ClassifyFragment extends BaseFragment {

    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.lin1)
    private LinearLayout lin1;
    @ViewInject(R.id.lin2)
    private LinearLayout lin2;
    @ViewInject(R.id.lin3)
    private LinearLayout lin3;
    @ViewInject(R.id.lin4)
    private LinearLayout lin4;

    /**
     * view1 to view4 are one indicator per tab: reset hides all four, and doget shows only the
     * selected one.
     */
    @ViewInject(R.id.view1)
    private View view1;
    @ViewInject(R.id.view2)
    private View view2;
    @ViewInject(R.id.view3)
    private View view3;
    @ViewInject(R.id.view4)
    private View view4;
    @ViewInject(R.id.gridview)
    private GridView view;
    /**
     * flag holds the selected tab, from 1 to 4. It starts at 1 to match the getbrand(1) call in
     * init, so a first tap on lin1 does not fetch again.
     */
    private int flag = 1;
    private BrandAdapter brandAdapter;

    private MyProgressDialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        init();
    }

    /**
     * Returns a fragment with an empty arguments Bundle; nothing here reads those arguments.
     */
    public static ClassifyFragment newInstance() {
        ClassifyFragment fragment = new ClassifyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A tap on the tab that is already selected is ignored, so the same request is not repeated.
     * For example, with flag at 1, a tap on lin3 resets all tabs, shows view3, turns lin3 white,
     * requests type 3 and sets flag to 3.
     */
    @Event(value = {R.id.lin1, R.id.lin2, R.id.lin3, R.id.lin4}, type = View.OnClickListener.class)
    private void doget(View v) {
        switch (v.getId()) {
            case R.id.lin1:
                if (flag != 1) {
                    // reset must run before the highlight, or it would grey out and hide the tab
                    // that was just selected.
                    reset();
                    view1.setVisibility(View.VISIBLE);
                    lin1.setBackgroundColor(Color.WHITE);
                    getbrand(1);
                    flag = 1;
                }

                break;
            case R.id.lin2:
                if (flag != 2) {
                    reset();
                    view2.setVisibility(View.VISIBLE);
                    lin2.setBackgroundColor(Color.WHITE);
                    getbrand(2);
                    flag = 2;
                }

                break;
            case R.id.lin3:
                if (flag != 3) {
                    reset();
                    view3.setVisibility(View.VISIBLE);
                    lin3.setBackgroundColor(Color.WHITE);
                    getbrand(3);
                    flag = 3;
                }
                break;
            case R.id.lin4:
                if (flag != 4) {
                    reset();
                    view4.setVisibility(View.VISIBLE);
                    lin4.setBackgroundColor(Color.WHITE);
                    getbrand(4);
                    flag = 4;
                }
                break;
        }
    }

    /**
     * The adapter is attached with an empty list before getbrand runs, so the callback already has
     * an adapter to fill.
     */
    private void init() {
        back.setVisibility(View.GONE);
        title.setText("分类");
        List<Brand> list = new ArrayList<Brand>();
        brandAdapter = new BrandAdapter(getActivity(), R.layout.item_brand_layout, list);
        view.setAdapter(brandAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's current list, which holds the results of the
                // latest successful load.
                Brand brand = (Brand) parent.getAdapter().getItem(position);
                Intent inte = new Intent();
                inte.setClass(getActivity(), SearchResultActivity.class);
                // The brand id is sent as a String under the key brand, so the receiving activity
                // must read it as a string extra.
                inte.putExtra("brand", String.valueOf(brand.getId()));
                startActivity(inte);
            }
        });
        getbrand(1);
    }

    /**
     * Sends a GET with type as a query parameter; xUtils decodes the reply into BrandsRet before
     * onSuccess receives it.
     */
    private void getbrand(int type) {
        RequestParams params = new RequestParams("http://shop.example/?api/getbrand/API_TOKEN_PLACEHOLDER/11/");
        params.addParameter("type", type);

        x.http().get(params, new Callback.CommonCallback<BrandsRet>() {
            @Override
            public void onSuccess(BrandsRet result) {

                // A null result is treated as a network failure, and only a toast is shown.
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", getActivity());
                    return;
                }
                // ret 0 shows the server's msg and leaves the grid unchanged, ret 1 replaces the
                // grid's content, and any other ret does nothing.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                } else if (result.getRet() == 1) {
                    // Clearing before addAll makes the grid show only this type's brands instead
                    // of adding them to the previous tab's list.
                    brandAdapter.clear();
                    brandAdapter.addAll(result.getBrands());
                    brandAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns all four tabs to the unselected look, an f5f6f7 grey background with hidden
     * indicators, before doget restyles the chosen tab.
     */
    private void reset() {
        lin1.setBackgroundColor(Color.parseColor("#f5f6f7"));
        lin2.setBackgroundColor(Color.parseColor("#f5f6f7"));
        lin3.setBackgroundColor(Color.parseColor("#f5f6f7"));
        lin4.setBackgroundColor(Color.parseColor("#f5f6f7"));
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);
    }

}

/*
 * Shows the logged-in member's cart list together with a grid of recommended goods, and lets the
 * member select items, see their total, delete them or go on to checkout. init sends a visitor
 * without a login to LoginActivity; otherwise it wires both adapters and loads the cart, and when
 * the cart request finishes, the recommendations are loaded. The title-bar button switches between
 * a browse mode with the pay button and an edit mode with the delete button. Checkout sends the
 * selected pids and quantities to SubmitActivity as comma-joined strings. Deletion posts the
 * selected pids and, on success, removes those items locally.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.CartAdapter1;
import com.elrarix.winebank.adapter.CartAdapter2;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Cartitem;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CartRet;
import com.elrarix.winebank.bean.ret.LikeRet;
import com.elrarix.winebank.util.DoubleTrans;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.elrarix.winebank.widget.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:进货单（购物车）
 */
@ContentView(R.layout.activity_main2)
public class CartActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.mygood)
    private ListView mygood;
    @ViewInject(R.id.likelist)
    private NoScrollGridView likegrid;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.go_pay)
    private ImageView gopay;
    @ViewInject(R.id.selectall)
    private ImageView select;
    @ViewInject(R.id.total_price)
    private TextView total_price;

    private CartAdapter1 adapter1;
    private CartAdapter2 adapter2;
    /**
     * Member id taken from the logged-in user, sent with every cart, delete and recommendation
     * request.
     */
    private int mid;
    /**
     * Dismissed in the onFinished callbacks of the cart and recommendation requests.
     */
    private MyProgressDialog dialog;
    /**
     * Mode of the title-bar button: 1 shows the pay button, and 2 shows the delete button with the
     * label switched to finish.
     */
    int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Without a logged-in user, the method returns before any view or adapter is set up, so
        // mid is never read for a guest.
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        title.setText("进货单");
        handle.setText("编辑");
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    gopay.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                    handle.setText("完成");
                    flag = 2;
                } else if (flag == 2) {
                    gopay.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                    handle.setText("编辑");
                    flag = 1;
                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mid = user.getMid();
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        List<Cartitem> cartitem = new ArrayList<>();
        adapter1 = new CartAdapter1(CartActivity.this, R.layout.item_cart_layout3, cartitem, mid);
        mygood.setAdapter(adapter1);
        // After every quantity or selection change, the total is recomputed, and the select-all
        // icon shows unselected while any item is left unselected.
        adapter1.setOnGoodsNumChange(new CartAdapter1.OnGoodsNumChange() {

            @Override
            public void onChange() {
                double totalprice = adapter1.getTotalPrice();
                total_price.setText("￥" + DoubleTrans.trans(totalprice));
                if (adapter1.getUnSelectItem().size() > 0) {
                    select.setImageResource(R.mipmap.unselect);
                } else {
                    select.setImageResource(R.mipmap.select);
                }
            }
        });

        List<Goods> goodses = new ArrayList<>();
        adapter2 = new CartAdapter2(CartActivity.this, R.layout.item_cart2_layout, goodses, mid);
        likegrid.setAdapter(adapter2);

        // Clears the cart list at once and reloads it with type 2, which dismisses the dialog but
        // does not reload the recommendation grid.
        adapter2.setOnXXClickListener(new CartAdapter2.XXListener() {
            @Override
            public void onXXClick() {
                adapter1.clear();
                adapter1.notifyDataSetChanged();
                getcartiem(2);
            }
        });
        // Type 1 makes the cart request's onFinished start getlike, so the two requests run one
        // after the other.
        getcartiem(1);
        select.setImageResource(R.mipmap.unselect);
    }

    /**
     * Joins the selected items' pids and quantities in the same order; for example, pids 5 and 9
     * with quantities 2 and 1 give "5,9" and "2,1".
     */
    @Event(type = View.OnClickListener.class, value = {R.id.go_pay})
    private void gopay(View v) {
        List<Cartitem> list = adapter1.getSelectItem();
        StringBuffer pids = new StringBuffer();
        StringBuffer nums = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                pids.append(list.get(i).getPid());
                nums.append(String.valueOf(list.get(i).getQuantity()));
            } else {
                pids.append("," + list.get(i).getPid());
                nums.append("," + String.valueOf(list.get(i).getQuantity()));
            }
        }
        if (pids.equals("") || pids.equals(null)) {
            ToastUtil.showToast("请选择商品", this);
        } else {
            if (nums.equals("") || nums.equals(null)) {
                ToastUtil.showToast("请选择商品", this);
            } else {
                double totalprice = adapter1.getTotalPrice();
                // Only a positive total leads to SubmitActivity, which receives the total as a
                // double extra named price.
                if (totalprice <= 0.0) {
                    ToastUtil.showToast("请选择商品", this);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, SubmitActivity.class);
                    intent.putExtra("pids", (Serializable) pids);
                    intent.putExtra("nums", (Serializable) nums);
                    intent.putExtra("price", totalprice);
                    startActivity(intent);
                }
            }
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.delete})
    private void dodelete(View v) {
        // The list is final so the callback removes exactly the items that were sent, even if the
        // selection changes while the request runs.
        final List<Cartitem> list = adapter1.getSelectItem();
        if (list.size() <= 0) {
            ToastUtil.showToast("请选择要删除的产品", this);
            return;
        }

        StringBuffer pids = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                pids.append(list.get(i).getPid());
            } else {
                pids.append("," + list.get(i).getPid());
            }
        }
        RequestParams params = new RequestParams(
                "http://shop.example/?api/userdeletecart/YOUR_API_KEY/11/");
        params.addParameter("pid", pids);
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {

            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;
                }
                // A ret of 0 shows the server's message, a ret of 1 removes the items from the
                // adapter, and any other value changes nothing.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), CartActivity.this);
                } else if (result.getRet() == 1) {
                    ToastUtil.showToast("删除成功", CartActivity.this);
                    for (int k = 0; k < list.size(); k++) {
                        adapter1.remove(list.get(k));
                    }
                }
            }

            // Errors and cancellations end without a message; only a null result shows the
            // connection toast.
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
     * Both select-all views share this handler: if any item is unselected, all become selected and
     * the total is shown; otherwise all are unselected and the total text is cleared. Each change
     * is applied only when the adapter returns true.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.selectall, R.id.selectall1})
    private void doclick(View v) {
        if (adapter1.getUnSelectItem().size() > 0) {
            boolean ret = adapter1.setItemSelected();
            if (ret) {
                double totalprice = adapter1.getTotalPrice();
                total_price.setText("￥" + DoubleTrans.trans(totalprice));
                select.setImageResource(R.mipmap.select);
            }
        } else {
            boolean ret = adapter1.setItemUnSelected();
            if (ret) {
                total_price.setText("");
                select.setImageResource(R.mipmap.unselect);
            }
        }
    }

    /**
     * The type argument only changes onFinished, which runs at the end of the request whatever its
     * outcome: 1 dismisses the dialog and chains getlike, and 2 only dismisses it.
     */
    private void getcartiem(final int type) {
        RequestParams params = new RequestParams(
                "http://shop.example/?api/getusercart/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<CartRet>() {

            @Override
            public void onSuccess(CartRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), CartActivity.this);
                }
                // On success the cart list is replaced, not merged, so repeated loads never
                // duplicate items.
                if (result.getRet() == 1) {
                    adapter1.clear();
                    adapter1.addAll(result.getCartlist());
                    adapter1.notifyDataSetChanged();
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
                if (type == 1) {
                    dialog.dismiss();
                    getlike();
                } else if (type == 2) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void getlike() {
        RequestParams params = new RequestParams(
                "http://shop.example/?api/promayuserlike/YOUR_API_KEY/11/");
        params.addParameter("qu", 4);
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<LikeRet>() {

            @Override
            public void onSuccess(LikeRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", CartActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), CartActivity.this);
                }
                if (result.getRet() == 1) {
                    // The recommendation grid's contents are replaced on each successful load.
                    adapter2.clear();
                    adapter2.addAll(result.getList());
                    adapter2.notifyDataSetChanged();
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
                dialog.dismiss();
            }
        });
    }

    /**
     * Calls init again, so each return to this screen re-checks the login, rebuilds both adapters
     * and reloads the cart and the recommendations. Together with onCreate, the first launch runs
     * init twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
    }
}

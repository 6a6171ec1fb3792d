/*
 * Shows the logged-in user's cart as a list of cart items plus a grid of liked goods, and lets the
 * user select, delete or check out items. The fragment toggles between a checkout mode and an edit
 * mode that offers deletion. Each time the view is created or resumed, init checks for a login
 * user; without one it opens LoginActivity and finishes the host activity. With a user, init
 * builds both adapters, then loads the cart, and only after that request finishes loads the liked
 * goods. The member id in mid, the mode in flag and the shared progress dialog tie these steps
 * together.
 */
package com.elrarix.winebank.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.LoginActivity;
import com.elrarix.winebank.activity.SubmitActivity;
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

@ContentView(R.layout.fragment_getin_order)
public class GetinOrderFragment extends BaseFragment {

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.mygood)
    private ListView mygood;
    @ViewInject(R.id.total_price)
    private TextView total_price;
    @ViewInject(R.id.go_pay)
    private ImageView gopay;
    @ViewInject(R.id.likelist)
    private NoScrollGridView likegrid;
    @ViewInject(R.id.selectall)
    private ImageView select;
    @ViewInject(R.id.delete)
    private ImageView delete;

    /**
     * Holds the cart items; selection, totals and removal after a delete all go through it.
     */
    private CartAdapter1 adapter1;
    /**
     * Holds the liked goods shown in the grid below the cart.
     */
    private CartAdapter2 adapter2;
    private MyProgressDialog dialog;
    /**
     * Member id of the login user, copied in init and sent with every request.
     */
    private int mid;
    int flag=1;//1:正常状态,可以结算;2:编辑状态,可以删除

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Creates the fragment with an empty argument bundle, so it needs no parameters.
     */
    public static GetinOrderFragment newInstance(){
        GetinOrderFragment fragment=new GetinOrderFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs from both onViewCreated and onResume, so each resume builds new adapters and fetches
     * the cart and liked goods again.
     */
    private void init(){
        User user=((Myapplication)getActivity().getApplication()).getLoginUser();
        if(user==null){
            Intent intent=new Intent();
            intent.setClass(getContext(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }else{
            //title
            title.setText("进货单");

            handle.setText("编辑");
            // Switches the mode by swapping which button is visible, so only checkout or delete is
            // offered at a time.
            handle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(flag==1){
                        gopay.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                        handle.setText("完成");
                        flag=2;
                    }else if(flag==2){
                        gopay.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.GONE);
                        handle.setText("编辑");
                        flag=1;
                    }
                }
            });
            //title
            back.setVisibility(View.GONE);

            //get mid
            mid=user.getMid();

            // Created here and closed in the onFinished callbacks of the cart and liked-goods
            // requests.
            dialog=MyProgressDialog.createDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);

            //init adapter1
            List<Cartitem> cartitem=new ArrayList<>();
            adapter1=new CartAdapter1(getActivity(),R.layout.item_cart_layout3,cartitem,mid);
            mygood.setAdapter(adapter1);
            // Called when item quantities or selection change: it recomputes the total and sets
            // the select-all icon to unselected when at least one item is unselected.
            adapter1.setOnGoodsNumChange(new CartAdapter1.OnGoodsNumChange() {
                @Override
                public void onChange() {
                    double price=adapter1.getTotalPrice();
                    total_price.setText("￥"+ DoubleTrans.trans(price));
                    if(adapter1.getUnSelectItem().size()>0){
                        select.setImageResource(R.mipmap.unselect);
                    }else{
                        select.setImageResource(R.mipmap.select);
                    }

                }
            });

            //init adapter2
            List<Goods> goodses=new ArrayList<>();
            adapter2=new CartAdapter2(getActivity(),R.layout.item_cart2_layout,goodses,mid);
            likegrid.setAdapter(adapter2);
            // When this callback fires from the liked-goods grid, the cart list is emptied and
            // fetched again with type 2, so only the dialog is closed afterwards and the liked
            // goods are not reloaded.
            adapter2.setOnXXClickListener(new CartAdapter2.XXListener() {
                @Override
                public void onXXClick() {
                    adapter1.clear();
                    adapter1.notifyDataSetChanged();
                    getcartiem(2);
                }
            });

            //get cartitem
            getcartiem(1);

            // Starts with the unselected icon because no item is selected yet.
            select.setImageResource(R.mipmap.unselect);
        }
    }


    @Event(value = R.id.go_pay,type = View.OnClickListener.class)
    private void gopay(View view){
        List<Cartitem> list=adapter1.getSelectItem();
        StringBuffer pids=new StringBuffer();
        StringBuffer nums=new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if(i==0){
                pids.append(list.get(i).getPid());
                nums.append(String.valueOf(list.get(i).getQuantity()));
            }else{
                pids.append(","+list.get(i).getPid());
                nums.append(","+String.valueOf(list.get(i).getQuantity()));
            }
        }
        if(pids.equals("")||pids.equals(null)){
            ToastUtil.showToast("请选择商品",getActivity());
        }else{
            if(nums.equals("")||nums.equals(null)){
                ToastUtil.showToast("请选择商品",getActivity());
            }else {
                // Only a positive total opens SubmitActivity; otherwise the user is asked to pick
                // goods.
                double price=adapter1.getTotalPrice();
                if(price<=0){
                    ToastUtil.showToast("请选择商品",getActivity());
                }else{
                    //跳转
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),SubmitActivity.class);
                    // StringBuffer is Serializable, so the buffers travel as Serializable extras
                    // next to the double price.
                    intent.putExtra("pids",(Serializable) pids);
                    intent.putExtra("nums",(Serializable) nums);
                    intent.putExtra("price",price);
                    startActivity(intent);
                }

            }
        }

    }

    @Event(value = R.id.delete,type = View.OnClickListener.class)
    private void dodelete(View view){
        // Declared final so the success callback can remove exactly these items after the server
        // confirms.
        final List<Cartitem> list=adapter1.getSelectItem();
        // Stops with a prompt when nothing is selected, so no request is sent with an empty pid.
        if(list.size()<=0){
            ToastUtil.showToast("请选择要删除的产品",getActivity());
            return;
        }
        StringBuffer pids=new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if(i==0){
                pids.append(list.get(i).getPid());
            }else{
                pids.append(","+list.get(i).getPid());
            }
        }
        RequestParams params=new RequestParams("http://api.example/?api/userdeletecart/YOUR_API_KEY/11/");
        params.addParameter("pid",pids);
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;
                }
                // A ret of 0 shows the server's message. A ret of 1 means the delete succeeded,
                // and only then does the local list change.
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),getActivity());
                }else if(result.getRet()==1){
                    ToastUtil.showToast("删除成功",getActivity());
                    for(int i=0;i<list.size();i++){
                        adapter1.remove(list.get(i));
                    }
                }
            }

            // Errors and cancellations are ignored, leaving the list as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.empty, R.id.radio_all},type = View.OnClickListener.class)
    private void doclick(View v){
        if(adapter1.getUnSelectItem().size()>0){
            if(adapter1.setItemSelected()){
                double price=adapter1.getTotalPrice();
                total_price.setText("￥"+ DoubleTrans.trans(price));
                select.setImageResource(R.mipmap.select);
            }
        }else{
            if(adapter1.setItemUnSelected()){
                total_price.setText("");
                select.setImageResource(R.mipmap.unselect);
            }
        }
    }

    /**
     * 1:初始加载cartitem
     * 2:刷新状态
     */
    private void getcartiem(final int type){
        RequestParams params=new RequestParams("http://api.example/?api/getusercart/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<CartRet>() {
            @Override
            public void onSuccess(CartRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),getActivity());
                }
                if(result.getRet()==1){
                    // Clearing before addAll keeps a reload from duplicating items already shown.
                    adapter1.clear();
                    adapter1.addAll(result.getCartlist());
                    adapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so on the first load the
            // liked goods are requested even if the cart request failed.
            @Override
            public void onFinished() {
                if(type==1){
                    dialog.dismiss();
                    getlike();
                }else if(type==2){
                    dialog.dismiss();
                }

            }
        });
    }
    /**
     * Requests liked goods with qu set to 4 and the member id, and replaces the grid contents when
     * ret is 1.
     */
    private void getlike(){
        RequestParams params=new RequestParams("http://api.example/?api/promayuserlike/YOUR_API_KEY/11/");
        params.addParameter("qu",4);
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<LikeRet>() {
            @Override
            public void onSuccess(LikeRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),getActivity());
                }
                if(result.getRet()==1){
                    adapter2.clear();
                    adapter2.addAll(result.getList());
                    adapter2.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog once this last request of the initial load ends, whatever its
                // outcome.
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }
}

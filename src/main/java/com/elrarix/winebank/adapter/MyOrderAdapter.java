/*
 * Binds a list of orders to rows. Each row shows the order code, the item count and total, a
 * status text and up to two action buttons chosen by paytype and status, plus a nested ListView of
 * the order's products fed by ListAdapter. Button clicks either start another activity with the
 * order's code, price or logistics fields, or post to a server endpoint through remindthedelivery,
 * verifyOrder or userCancelOrder, each of which reports the reply with a toast. A successful
 * cancel edits the shared orders list in place, while a confirmed receipt asks the owning
 * MyOrder1Activity to reload through loadNews(2).
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.GoPayActivity;
import com.elrarix.winebank.activity.MyEvaluateActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.UploadProofActivity;
import com.elrarix.winebank.activity.WebViewActivity;
import com.elrarix.winebank.bean.Order;
import com.elrarix.winebank.bean.OrderProduct;
import com.elrarix.winebank.bean.ret.OrderssRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The host is typed as MyOrder1Activity rather than a plain Context because verifyOrder calls its
 * loadNews after a confirmed receipt; the same reference also starts every activity launched from
 * a row.
 */
public class MyOrderAdapter extends ArrayAdapter<Order> {
    private int resource;
    /**
     * Kept alongside the copy handed to super so a cancelled order can be removed from the backing
     * data.
     */
    private List<Order> objects;
    private MyOrder1Activity context;
    /**
     * Sent as the "mid" parameter on the remind, confirm and cancel posts below; the constructor
     * stores it as given, with no check.
     */
    private int mid;
    public MyOrderAdapter(MyOrder1Activity context, int resource, List<Order> objects, int mid){
        super(context,resource,objects);
        this.resource=resource;
        this.context=context;
        this.mid=mid;
        this.objects=objects;
    }
    /**
     * Rows are recycled, so every bind rewrites texts, visibility and click listeners from the
     * current Order. The listeners capture this row's goods and status, not those of the view's
     * earlier use.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order goods=getItem(position);
        View view;
        final ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is offered. The holder is
        // stored as the view's tag so later binds skip findViewById.
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resource,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.order_text1=(TextView) view.findViewById(R.id.order_text1);
            viewHolder.order_text2=(TextView) view.findViewById(R.id.order_text2);
            viewHolder.order_number=(TextView) view.findViewById(R.id.order_number);
            viewHolder.order_button2=(TextView) view.findViewById(R.id.order_button2);
            viewHolder.order_button1=(TextView) view.findViewById(R.id.order_button1);
            viewHolder.my_order_list_list = (ListView) view.findViewById(R.id.my_order_list_list);
            viewHolder.order_method=(TextView) view.findViewById(R.id.order_method);
            viewHolder.bootom_button=(RelativeLayout) view.findViewById(R.id.bootom_button);
            view.setTag(viewHolder);
        }else {
            view=convertView;
            viewHolder=(ViewHolder) view.getTag();
        }
        // Sums each product's num string into the item count. The product list must be non-null
        // and every num must parse as a decimal int, or parseInt throws NumberFormatException and
        // the row fails to bind. For nums "2" and "3" the summary reads 共5件商品 followed by the
        // total; an empty list gives 0.
        List<OrderProduct> orderproduct = goods.getOrderproduct();
        int number = 0;
        for (OrderProduct product:orderproduct) {
            number+=Integer.parseInt(product.getNum());
        }
        viewHolder.order_text1.setText("订单号：" + goods.getOrdercode());
        viewHolder.order_number.setText("共" + number + "件商品 合计：￥" + goods.getTotalprice());
        // paytype and crstatus are compared with equals on the literal side, so a null value
        // simply matches no case. status, however, is switched on directly, and a switch on a null
        // String throws NullPointerException.
        final String paytype=goods.getPaytype();
        final String status =goods.getStatus();
            // paytype "5" rows keep order_method visible in every handled status. In status "1"
            // they pick their buttons from crstatus: "0" offers proof upload plus cancel, and "1"
            // shows a review label with the cancel button hidden.
            if ("5".equals(paytype)){
                switch (status){
                    case "1":
                        viewHolder.order_text2.setText("等待卖家付款");
                        if ("0".equals(goods.getCrstatus())){
                            viewHolder.order_button1.setText("上传支付凭证");
                            viewHolder.order_button2.setText("取消订单");
                            viewHolder.order_button1.setVisibility(View.VISIBLE);
                            viewHolder.order_button2.setVisibility(View.VISIBLE);
                        }else if ("1".equals(goods.getCrstatus())){
                            viewHolder.order_button1.setText("审核中");
                            viewHolder.order_button1.setVisibility(View.VISIBLE);
                            viewHolder.order_button2.setVisibility(View.GONE);
                        }
                        viewHolder.order_method.setVisibility(View.VISIBLE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        viewHolder.order_text2.setText("买家已付款");
                        viewHolder.order_button1.setText("提醒发货");
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        viewHolder.order_button2.setVisibility(View.GONE);
                        viewHolder.order_method.setVisibility(View.VISIBLE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        viewHolder.order_text2.setText("卖家已发货");
                        viewHolder.order_button1.setText("确认收货");
                        viewHolder.order_button2.setText("查看物流");
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        viewHolder.order_button2.setVisibility(View.VISIBLE);
                        viewHolder.order_method.setVisibility(View.VISIBLE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                    // With paytype "5", status "4" keeps the bottom bar and reuses button1 as the
                    // logistics button.
                    case "4":
                        viewHolder.order_text2.setText("买家已收货");
                        viewHolder.order_button1.setText("查看物流");
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        viewHolder.order_button2.setVisibility(View.GONE);
                        viewHolder.order_method.setVisibility(View.VISIBLE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                }
            }else {
                // Other paytypes hide order_method in every handled status, and status "1" offers
                // direct payment instead of proof upload.
                switch (status) {
                    case "1":
                        viewHolder.order_text2.setText("等待卖家付款");
                        viewHolder.order_button1.setText("付款");
                        viewHolder.order_button2.setText("取消订单");
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        viewHolder.order_button2.setVisibility(View.VISIBLE);
                        viewHolder.order_method.setVisibility(View.GONE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        viewHolder.order_text2.setText("买家已付款");
                        viewHolder.order_button1.setText("提醒发货");
                        viewHolder.order_button2.setVisibility(View.GONE);
                        viewHolder.order_method.setVisibility(View.GONE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        viewHolder.order_text2.setText("卖家已发货");
                        viewHolder.order_button1.setText("确认收货");
                        viewHolder.order_button2.setText("查看物流");
                        viewHolder.order_button1.setVisibility(View.VISIBLE);
                        viewHolder.order_button2.setVisibility(View.VISIBLE);
                        viewHolder.order_method.setVisibility(View.GONE);
                        viewHolder.bootom_button.setVisibility(View.VISIBLE);
                        break;
                    // This case hides order_method and the bottom bar; button1 is made INVISIBLE
                    // rather than GONE.
                    case "4":
                        viewHolder.order_text2.setText("买家已收货");
                        viewHolder.order_button1.setVisibility(View.INVISIBLE);
                        viewHolder.order_button2.setVisibility(View.GONE);
                        viewHolder.order_method.setVisibility(View.GONE);
                        viewHolder.bootom_button.setVisibility(View.GONE);
                        break;
                }
            }
        // A fresh ListAdapter is built on every bind. It gets this row's status so product rows
        // can offer the review button only for status "4".
        ListAdapter listAdapter = new ListAdapter(context,R.layout.my_order_list_list,orderproduct,status);
        viewHolder.my_order_list_list.setAdapter(listAdapter);
        // The express fields are read once here and put into the logistics URL by both listeners.
        final String express_code =goods.getExpress_code();
        final String express_num=goods.getExpress_num();
        // The click cases follow the labels set above: "1" pays or uploads a proof, "2" reminds
        // the seller to ship, "3" confirms receipt and "4" opens the logistics page.
        viewHolder.order_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ordercode=goods.getOrdercode();
                switch (status) {
                    case "1":
                        // The total is passed as "moneyall" to the proof upload screen but as
                        // "fee" to GoPayActivity, which also takes the code under "code"; each
                        // target activity expects its own extra keys.
                        String totalprice = goods.getTotalprice();
                        if ("5".equals(paytype)){
                            // proof upload is not offered again while under review
                            if (!"1".equals(goods.getCrstatus())){
                                Intent intent = new Intent();
                                intent.setClass(context, UploadProofActivity.class);
                                intent.putExtra("moneyall", totalprice);
                                intent.putExtra("ordercode", ordercode);
                                context.startActivity(intent);
                            }
                        }else {
                            Intent intent1 = new Intent();
                            intent1.setClass(context, GoPayActivity.class);
                            intent1.putExtra("code", ordercode);
                            intent1.putExtra("fee", totalprice);
                            context.startActivity(intent1);
                        }
                        break;
                    case "2":
                        // The reminder reply only produces a toast; the list is not reloaded.
                        remindthedelivery(ordercode);
                        break;
                    case "3":
                        // id is the same order code read again. On success, verifyOrder makes the
                        // activity refetch the list.
                        final String id = goods.getOrdercode();
                        verifyOrder(id);
                        break;
                    case "4":
                        // paytype "5" rows label this button 查看物流
                        Intent intent4 = new Intent();
                        intent4.setClass(context, WebViewActivity.class);
                        // The logistics page URL is built by appending the row's express code,
                        // express number and order code as query parameters.
                        intent4.putExtra("url", "http://shop.example/?logistics" +
                                "&express_code="+express_code+"&express_num=" +express_num+"&ordercode="+ordercode);
                        context.startActivity(intent4);
                        break;
                }
            }
        });
        viewHolder.order_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses "1" and "3" act on button2. In "2" and "4" the bind above hides
                // it, and any other status does nothing on click.
                switch (status){
                    case "1":
                        final String ordercode = goods.getOrdercode();
                        // The Order object itself is passed so the success callback can remove
                        // that exact entry from objects.
                        userCancelOrder(ordercode,goods);
                        break;
                    case "3":
                        Intent intent1 = new Intent();
                        String ordercode1 = goods.getOrdercode();
                        intent1.setClass(context, WebViewActivity.class);
                        // Same logistics URL as button1 builds in its status "4" case.
                        intent1.putExtra("url", "http://shop.example/?logistics" +
                                "&express_code="+express_code+"&express_num=" +express_num+"&ordercode="+ordercode1);
                        context.startActivity(intent1);
                        break;
                }
            }
        });
            return view;
        }
        /**
         * Caches one order row's views. As an inner class, each holder is tied to the adapter
         * instance that created it.
         */
        class ViewHolder{
            TextView order_text1;
            TextView order_number;
            TextView order_text2;
            TextView order_button1;
            TextView order_button2;
            ListView my_order_list_list;
            TextView order_method;
            RelativeLayout bootom_button;
        }
    /**
     * Product list for one order. It is static, so it keeps its own context and status instead of
     * reaching into the outer adapter.
     */
    static class ListAdapter extends ArrayAdapter<OrderProduct> {
        private int resource;
        private Context context;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private String status;
        /**
         * Uses the shared loader from ImageLoadWrap built on the application context. The options
         * cache in memory and on disk, decode as RGB_565 and clear the view before each load, so a
         * started load does not briefly show the previous product's picture.
         */
        public ListAdapter(Context context,int resource,List<OrderProduct> objects,String status){
            super(context,resource,objects);
            this.resource=resource;
            this.context=context;
            this.status=status;
            imageLoader= ImageLoadWrap.getImageLoader(getContext().getApplicationContext());
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderProduct goods=getItem(position);
            View view;
            ViewHolder viewHolder;
            if(convertView==null){
                view= LayoutInflater.from(getContext()).inflate(resource,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.image=(ImageView) view.findViewById(R.id.image);
                viewHolder.text_pname=(TextView) view.findViewById(R.id.text_pname);
                viewHolder.text_price=(TextView) view.findViewById(R.id.text_price);
                viewHolder.text_namber=(TextView) view.findViewById(R.id.text_namber);
                viewHolder.text_button=(TextView) view.findViewById(R.id.text_button);
                view.setTag(viewHolder);
            }else {
                view=convertView;
                viewHolder=(ViewHolder) view.getTag();
            }
            // A load starts only for a non-empty picture. Because "".equals(null) is false, a null
            // picture still reaches the null check and is rejected there.
            if (!"".equals(goods.getPicture())&&goods.getPicture()!=null){
                imageLoader.displayImage(goods.getPicture(),viewHolder.image,options);
            }
            viewHolder.text_pname.setText(goods.getName());
            viewHolder.text_price.setText("￥"+goods.getPrice());
            viewHolder.text_namber.setText("x"+goods.getNum());
            // The review button shows only in status "4" for products whose iscomment is 0; an
            // iscomment of 1 hides it.
            if ("4".equals(status)){
                if (goods.getIscomment()==0){
                    viewHolder.text_button.setVisibility(View.VISIBLE);
                }else if (goods.getIscomment()==1){
                    viewHolder.text_button.setVisibility(View.GONE);
                }
            }else {
                viewHolder.text_button.setVisibility(View.GONE);
            }
            // The listener is reset on every bind so it opens the review screen for this row's
            // product. It passes opid both as an extra and inside the serialized OrderProduct.
            viewHolder.text_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String opid = goods.getOpid();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderProduct",goods);
                    Intent intent1 = new Intent();
                    intent1.setClass(context, MyEvaluateActivity.class);
                    intent1.putExtra("opid",opid);
                    intent1.putExtras(bundle);
                    context.startActivity(intent1);
                }
            });
            return view;
        }
        class ViewHolder{
            ImageView image;
            TextView text_pname;
            TextView text_price;
            TextView text_namber;
            TextView text_button;
        }
    }
    /**
     * Posts mid and ordercode. A ret of 1 shows a fixed success toast, a ret of 0 or 2 shows the
     * server's msg, and a null result shows a network failure toast.
     */
    public void remindthedelivery(final String ordercode) {
        RequestParams params = new RequestParams("http://shop.example/?api/remindthedelivery/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {

            @Override
            public void onSuccess(OrderssRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                } else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), context);
                    }else if (result.getRet() == 1) {
                        ToastUtil.showToast("提醒成功",context);
                    }else if (result.getRet() == 2) {
                        ToastUtil.showToast(result.getMsg(),context);
                    }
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
     * Confirms receipt. On ret 1 it toasts the server's msg and calls loadNews(2) on the activity,
     * so the list is refetched rather than patched locally; ret 0 only toasts msg.
     */
    public void verifyOrder(final String ordercode) {
        RequestParams params = new RequestParams("http://shop.example/?api/orderconfirm/YOUR_API_KEY/11/");
        params.addParameter("ordercode", ordercode);
        params.addParameter("mid", mid);
        x.http().post(params,new Callback.CommonCallback<OrderssRet>() {


            @Override
            public void onSuccess(OrderssRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                }else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), context);
                    }else if (result.getRet() == 1) {
                       ToastUtil.showToast(result.getMsg(),context);
                        context.loadNews(2);
                    }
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
     * Cancels an order. Unlike verifyOrder, it updates the list in place on ret 1 instead of
     * asking the activity to reload.
     */
    public void userCancelOrder(final String ordercode, final Order order) {

        RequestParams params = new RequestParams("http://shop.example/?api/userCancelOrder/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {


            @Override
            public void onSuccess(OrderssRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                }else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), context);
                    }else if (result.getRet() == 1) {
                        // objects is the same list given to ArrayAdapter, so removing the cancelled
                        // order and then calling notifyDataSetChanged drops its row from the screen.
                        objects.remove(order);
                        notifyDataSetChanged();
                        ToastUtil.showToast(result.getMsg(), context);

                    }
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
     * Posts the express code and number with no mid, and toasts the reply's msg for a ret of 0 or
     * 1.
     */
    public void getorderlogistics(final String express_code, final String express_num) {

        RequestParams params = new RequestParams("http://shop.example/?api/getorderlogistics/YOUR_API_KEY/11/");
        params.addParameter("express_code", express_code);
        params.addParameter("express_num", express_num);
        x.http().post(params, new Callback.CommonCallback<OrderssRet>() {


            @Override
            public void onSuccess(OrderssRet result) {
                if(result == null){
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                }else {
                    if (result.getRet() == 0) {
                        ToastUtil.showToast(result.getMsg(), context);
                    }else if (result.getRet() == 1) {
                        ToastUtil.showToast(result.getMsg(), context);
                    }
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
}

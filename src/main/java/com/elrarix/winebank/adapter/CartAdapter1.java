/*
 * Shows the user's shopping cart as swipeable rows with picture, name, box price, quantity and a
 * select toggle, and keeps each Cartitem matched to what its row shows. The minus and plus buttons
 * and the swipe delete send requests to the server, and the local item changes only after a
 * successful reply. Tapping the picture, name or price opens the product detail screen. Selection
 * is stored on the Cartitem objects in items, so getSelectItem, getTotalPrice and the select-all
 * helpers read and write the same state the rows draw. OnGoodsNumChange reports quantity changes
 * and single-row toggles to the owner.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ProductDetailActivity;
import com.elrarix.winebank.bean.Cartitem;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CartAdapter1 extends ArrayAdapter<Cartitem> {
    private  int resource;
    /**
     * User id passed in at construction and sent as mid with every cart request.
     */
    private int mid;
    /**
     * The list given to the constructor; the selection and price helpers iterate it directly
     * instead of going through getItem.
     */
    private List<Cartitem> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions options ;
    public CartAdapter1(Context context, int resource,List<Cartitem> objects,int mid) {
        super(context, resource,objects);
        this.resource=resource;
        this.items=objects;
        imageLoader= ImageLoadWrap.getImageLoader(context.getApplicationContext());
        // Images are cached on disk but not in memory, decoded as RGB_565 (2 bytes per pixel,
        // against 4 for ARGB_8888) and downsampled by an integer factor; resetViewBeforeLoading
        // clears a recycled ImageView before the new picture arrives.
        options=new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    // 设置图片的解码类型
                .build();
        this.mid=mid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Cartitem goods=getItem(position);//获取当前项的商品实例
        final ViewHolder holder;
        View view;
        // Fresh rows are inflated and their child views cached in a ViewHolder; recycled rows read
        // the holder back from the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);           //商品图
            holder.name = (TextView) view.findViewById(R.id.goods_name);       //商品名
            holder.price = (TextView) view.findViewById(R.id.textView5);         //单价
            holder.select = (ImageView) view.findViewById(R.id.select);         //选择
            holder.minus = (TextView) view.findViewById(R.id.minus);            //加减
            holder.add = (TextView) view.findViewById(R.id.add);                  //加减
            holder.num = (EditText) view.findViewById(R.id.et_num);             //数量

            holder.layout = (SwipeMenuLayout) view.findViewById(R.id.menu_layout);
            holder.delete = (Button) view.findViewById(R.id.btnDelete);         //删除实现
            view.setTag(holder);
        }else {
            view=convertView;
            holder=(ViewHolder)view.getTag();                   //复用获取
        }
        // img stays empty when the item has no picture, and the default image is shown below.
        String img="";
        if(goods.getPicture() != null && !goods.getPicture().equals("")){   //商品图片
            // picture may hold several paths joined by ';;;' and only the first is shown; for
            // example, 'a.jpg;;;b.jpg' gives 'a.jpg'.
            img=goods.getPicture().split(";;;")[0];                                     //取第一张图
        }

        holder.layout.setIos(false);
        // The select icon is redrawn from the model on every bind, so a recycled row does not keep
        // the previous item's state.
        if(goods.isSelected()) {
            holder.select.setImageResource(R.mipmap.select);
        }else {
            holder.select.setImageResource(R.mipmap.unselect);
        }
        // The ImageView's tag holds the path last loaded into it, so rebinding a row to the same
        // picture skips a reload.
        if(!img.equals(holder.img.getTag())){
            if(img==null || "".equals(img)){
                holder.img.setImageResource(R.mipmap.default_back );
            }else{
                // A path without an http or https scheme is treated as relative and prefixed with
                // the shop's host.
                if(!img.contains("http://") && !img.contains("https://")){
                    img = "http://shop.example"+img;
                }
                imageLoader.displayImage(img, holder.img, options);
            }
            holder.img.setTag(img);
        }
        // Every listener is set again on each bind because the row may have been recycled from
        // another item; the closures capture this bind's goods and holder.
        holder.delete.setOnClickListener(new View.OnClickListener() {           //删除实现
            @Override
            public void onClick(View v) {
                holder.layout.quickClose();
                deletesingle(goods);
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dointent(goods);
            }
        });
        holder.price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dointent(goods);
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dointent(goods);
            }
        });

        holder.name.setText(goods.getName().trim());
        holder.price.setText("￥"+goods.getBoxprice().trim());
        // The count shown is the model's quantity, which changes only after a server reply.
        holder.num.setText(String.valueOf(goods.getQuantity()));
        // Not focusable, so the count can change only through the minus and plus buttons.
        holder.num.setFocusable(false);
        holder.minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At 1 the tap is ignored. Otherwise the target is clamped into 1..1000 or, inside
                // that range, lowered by one: 5 becomes 4, and 1200 becomes 1000.
                int num = goods.getQuantity();
                if(num ==1){
                    return;
                }else {
                    if(num <1){
                        num = 1;
                    }else if(num >1000){
                        num = 1000;
                    }else {
                        num--;
                    }
                    // The request always asks for a change of one unit with operator 2; the
                    // computed target is applied locally only after the reply.
                    RequestParams params = new RequestParams("http://shop.example/?api/userchangecartquantity/YOUR_API_KEY/11/");
                    params.addParameter("mid", mid);              //当前用户id
                    params.addParameter("pid", goods.getPid());
                    params.addParameter("qu", 1);
                    params.addParameter("operator", 2);           //操作符，1为增加，2为减少
                    final int finalNum = num;
                    x.http().get(params, new Callback.CommonCallback<Result>() {
                        @Override
                        public void onSuccess(Result result) {
                            if(result==null){
                                ToastUtil.showToast("修改失败",getContext());
                            }else {
                                // Any ret other than 0 counts as success here: the item's quantity
                                // is set to the target, the count is redrawn and the owner is
                                // notified.
                                if(result.getRet()==0){
                                    ToastUtil.showToast(result.getMsg(),getContext());
                                }else {
                                    goods.setQuantity(finalNum);
                                    holder.num.setText(String.valueOf(goods.getQuantity()));
                                    if (onGoodsNumChange != null) {
                                        onGoodsNumChange.onChange();
                                    }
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
        });
        holder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors minus: at 1000 the tap is ignored, values above 1000 or below 1 are
                // clamped, and otherwise the target rises by one, for example 7 becomes 8.
                int num = goods.getQuantity();
                if(num ==1000){
                    return;
                }else {
                    if(num >1000){
                        num = 1000;
                    }else if(num < 1){
                        num = 1;
                    }else{
                        num++;
                    }
                    RequestParams params = new RequestParams("http://shop.example/?api/userchangecartquantity/YOUR_API_KEY/11/");
                    params.addParameter("mid", mid);    // 当前用户
                    params.addParameter("pid", goods.getPid());
                    params.addParameter("qu", 1);
                    // Operator 1 asks the server for an increase of qu units, here always 1.
                    params.addParameter("operator", 1);          //操作符，1为增加，2为减少
                    final int finalNum = num;
                    x.http().get(params, new Callback.CommonCallback<Result>() {
                        @Override
                        public void onSuccess(Result result) {
                            if(result==null){
                                ToastUtil.showToast("修改失败",getContext());
                            }else {
                                if(result.getRet()==0){
                                    ToastUtil.showToast(result.getMsg(),getContext());
                                }else {
                                    goods.setQuantity(finalNum);
                                    holder.num.setText(String.valueOf(goods.getQuantity()));
                                    if (onGoodsNumChange != null) {
                                        onGoodsNumChange.onChange();
                                    }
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
        });
        // The toggle flips only the model flag and this row's icon, without notifyDataSetChanged,
        // and then notifies the owner.
        holder.select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (goods.isSelected()) {
                    goods.setSelected(false);
                    holder.select.setImageResource(R.mipmap.unselect);
                } else {
                    goods.setSelected(true);
                    holder.select.setImageResource(R.mipmap.select);
                }

                if (onGoodsNumChange != null) {
                    onGoodsNumChange.onChange();
                }
            }
        });
        return view;
    }

    class ViewHolder{
        ImageView img;
        TextView price;
        TextView name;
        EditText num;
        TextView add;
        TextView minus;
        ImageView select;
        SwipeMenuLayout layout;
        Button delete;
    }

    /**
     * Returns a new list of the selected items in cart order; it is empty when nothing is
     * selected.
     */
    public ArrayList<Cartitem> getSelectItem() {
        ArrayList<Cartitem> list = new ArrayList<Cartitem>();
        for (Cartitem item : items) {
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Complement of getSelectItem: together the two lists hold every item exactly once.
     */
    public ArrayList<Cartitem> getUnSelectItem() {
        ArrayList<Cartitem> list = new ArrayList<Cartitem>();
        for (Cartitem item : items) {
            if (!item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Sums box price times quantity over selected items only: price '12.5' with quantity 2 adds
     * 25.0. boxprice must parse as a number, or Double.valueOf throws NumberFormatException; an
     * empty selection gives 0.
     */
    public double getTotalPrice() {
        double price = 0;
        for (Cartitem item : items) {
            if (item.isSelected()) {
                price += Double.valueOf(item.getBoxprice()) * item.getQuantity();
            }
        }
        return price;
    }

    /**
     * Selects every item and returns whether any flag changed; the list is refreshed only in that
     * case, so a fully selected or empty cart returns false without a redraw. OnGoodsNumChange is
     * not called here.
     */
    public boolean setItemSelected() {
        boolean change = false;
        for (Cartitem item : items) {
            if (!item.isSelected()) {
                item.setSelected(true);
                change = true;
            }
        }
        if (change) {
            this.notifyDataSetChanged();
        }
        return change;
    }

    /**
     * Counterpart of setItemSelected: it clears every flag, and refreshes and returns true only if
     * some item was selected.
     */
    public boolean setItemUnSelected() {
        boolean change = false;
        for (Cartitem item : items) {
            if (item.isSelected()) {
                item.setSelected(false);
                change = true;
            }
        }
        if (change) {
            this.notifyDataSetChanged();
        }
        return change;
    }

    /**
     * Callback to the owner, fired after a successful quantity change and after a single row's
     * select toggle.
     */
    public interface OnGoodsNumChange{
        void onChange();
    }

    private OnGoodsNumChange onGoodsNumChange;

    /**
     * Holds one listener; a later call replaces it, and null turns the callbacks off.
     */
    public void setOnGoodsNumChange(OnGoodsNumChange onGoodsNumChange) {
        this.onGoodsNumChange = onGoodsNumChange;
    }

    private void updatenum(int pid, int qu, int operator){

    }


    /**
     * Opens the product detail screen from the adapter's context, passing the item's pid as the
     * 'pid' extra.
     */
    private void dointent(Cartitem goods) {     //跳转至商品详情页面
        Intent intent=new Intent();
        intent.setClass(getContext(), ProductDetailActivity.class);
        intent.putExtra("pid",goods.getPid());
        getContext().startActivity(intent);
    }

    /**
     * Unlike the quantity calls, this is a POST. The row is removed only when ret is exactly 1;
     * ret 0 shows the server's message, and a null result shows a connection-failure toast.
     */
    private void deletesingle(final Cartitem cartitem) {        //删除单个商品
        int pid=cartitem.getPid();                  //当前商品

        RequestParams params = new RequestParams("http://shop.example/?api/userdeletecart/YOUR_API_KEY/11/");
        params.addParameter("pid", pid);                //当前商品id
        params.addParameter("mid", mid);
        x.http().post(params, new Callback.CommonCallback<Result>() {

            @Override
            public void onSuccess(Result result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getContext());
                }else if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),getContext());
                }else {
                    if(result.getRet()==1){
                        ToastUtil.showToast("删除成功",getContext());
                        // ArrayAdapter.remove takes the item out of the adapter's list and
                        // refreshes the view.
                        remove(cartitem);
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

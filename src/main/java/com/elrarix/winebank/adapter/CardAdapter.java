/*
 * Binds a list of bank cards into swipe-menu rows that show the holder name, bank name and card
 * number, and lets the user remove a card with the row's delete button. Deleting sends the card's
 * mid and id to the server and removes the row locally only when the reply's ret is 1;
 * ArrayAdapter then refreshes the list.
 */
package com.elrarix.winebank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.Card;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.util.ToastUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CardAdapter extends ArrayAdapter<Card> {
    private  Context context;
    private int resource;

    /**
     * resource is the row layout inflated for new rows; it must contain every id looked up in
     * getView.
     */
    public CardAdapter(Context context, int resource,List<Card> objects) {
        super(context, resource,objects);
        this.context=context;
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Card card=getItem(position);//获取当前项的Card实例
        final ViewHolder holder;
        View view;
        // New rows are inflated and their child views cached in a ViewHolder stored as the tag;
        // recycled rows read the holder back and skip the findViewById lookups.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.bank_name = (TextView) view.findViewById(R.id.bank_name);
            holder.card = (TextView) view.findViewById(R.id.num);

            holder.layout = (SwipeMenuLayout) view.findViewById(R.id.menu_layout);
            holder.delete = (Button) view.findViewById(R.id.btnDelete);         //删除实现
            view.setTag(holder);
        }else {
            view=convertView;
            holder=(ViewHolder)view.getTag();                   //复用获取
        }
        // The listener is replaced on every bind because rows are recycled; an old listener would
        // delete the card that last used this row.
        holder.delete.setOnClickListener(new View.OnClickListener() {           //删除实现
            @Override
            public void onClick(View v) {
                // Closing the swipe menu first means the row is closed when it is reused for
                // another card.
                holder.layout.quickClose();
                deletecard(card);
            }
        });
        // trim() requires the name and bank name to be non-null; the card number is shown
        // untrimmed.
        holder.name.setText(card.getName().trim());
        holder.bank_name.setText(card.getBank_name().trim());
        holder.card.setText(card.getCard_num());
        return view;
    }

    class ViewHolder{
        TextView name;
        TextView bank_name;
        TextView card;
        SwipeMenuLayout layout;
        Button delete;
    }

    private void deletecard(final Card card) {
        RequestParams params = new RequestParams("http://shop.example/?api/deleteusercard/YOUR_API_KEY/11/");
        params.addParameter("mid", card.getMid()); // 当前用户
        params.addParameter("id", card.getId());

        // Only onSuccess acts on the reply: a null result shows a connection-failure toast, ret 0
        // shows the server's own message, ret 1 removes the card, and any other value does
        // nothing.
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getContext());
                }else {
                    if(result.getRet()==0){
                        ToastUtil.showToast(result.getMsg(),getContext());
                    }else {
                        if(result.getRet()==1){
                            ToastUtil.showToast("删除成功",getContext());
                            // ArrayAdapter.remove takes the card out of the adapter's list and
                            // refreshes the view.
                            remove(card);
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

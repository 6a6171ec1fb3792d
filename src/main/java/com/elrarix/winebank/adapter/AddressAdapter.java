/*
 * Binds delivery addresses to rows that show name, phone and full address, with set-default,
 * delete, edit and select actions. Set-default and delete send GET requests with the member id and
 * the address id. On a ret of 1 they only notify the XXListener, leaving the host to reload,
 * because the adapter's own list is not changed. Edit opens ChangeAddressActivity for a result
 * with request code 1, passing the address as a Serializable extra. A row tap goes to the
 * OnAddressClickListener if one is set.
 */
package com.elrarix.winebank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.ChangeAddressActivity;
import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.util.ToastUtil;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressAdapter extends ArrayAdapter<Address> {

    /**
     * Receives the tapped row's Address; it is optional, since taps are ignored while it is null.
     */
    private OnAddressClickListener onAddressClickListener;

    public void setOnXXClickListener(XXListener mXXListener) {
        this.mXXListener = mXXListener;
    }

    /**
     * Called after a successful set-default or delete; it is invoked without a null check, so it
     * must be set before either request can succeed.
     */
    XXListener mXXListener;

    public interface XXListener {
        public void onXXClick();

    }
    private int resource;
    private Context context;
    private int mid;
    private int type;
    /**
     * mid is sent with every request, and a type of 2 hides each row's edit area.
     */
    public AddressAdapter(Context context, int resource,
                          List<Address> objects,int mid,int type) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.mid = mid;
        this.type = type;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Address address = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once into a ViewHolder kept as the
        // view's tag; recycled rows reuse those references.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.mobile = (TextView) view.findViewById(R.id.mobile);
            viewHolder.address = (TextView) view.findViewById(R.id.address);
            viewHolder.defaultadd = (CheckBox) view.findViewById(R.id.set_default);
            viewHolder.setdefault = (TextView) view.findViewById(R.id.default_tv);
            viewHolder.delete = (TextView) view.findViewById(R.id.delete);
            viewHolder.change = (TextView) view.findViewById(R.id.change);
            viewHolder.delete_logo = (ImageView)view.findViewById(R.id.delete_logo);
            viewHolder.change_logo = (ImageView)view.findViewById(R.id.change_logo);
            viewHolder.rel = (RelativeLayout)view.findViewById(R.id.address_rel);
            viewHolder.rel2 = (RelativeLayout)view.findViewById(R.id.edite_rel);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(address.getName().trim());
        viewHolder.mobile.setText(address.getMobile());
        // The address line joins getProname, getCityname, getCountryname and getDetail_address
        // after the prefix, with no separators between them.
        viewHolder.address.setText("地址："+address.getProname()+address.getCityname()+ address.getCountryname() + address.getDetail_address());
        // The old listener is removed first, so that setting the checked state of a recycled row
        // does not fire the listener bound for a previous address and send a set-default request.
        viewHolder.defaultadd.setOnCheckedChangeListener(null);
        // The current default is shown checked and disabled so it cannot be unchecked; any other
        // row can be checked to make it the default.
        if(address.getIs_default()==1){
            viewHolder.defaultadd.setChecked(true);
            viewHolder.defaultadd.setClickable(false);
            viewHolder.defaultadd.setEnabled(false);
        } else {
            viewHolder.defaultadd.setChecked(false);
            viewHolder.defaultadd.setClickable(true);
            viewHolder.defaultadd.setEnabled(true);
        }
        viewHolder.setdefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setdefault(address.getId());

            }
        });
        viewHolder.defaultadd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change to checked sends a request; unchecking does nothing.
                if(b){
                    setdefault(address.getId());
                }
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(address.getId());
            }
        });
        viewHolder.delete_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(address.getId());
            }
        });
        viewHolder.change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be an Activity, because it is cast to start the edit
                // screen for a result; the answer arrives in that Activity's onActivityResult with
                // request code 1.
                Intent intent = new Intent();
                intent.setClass(context, ChangeAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", address);
                intent.putExtras(bundle);
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });
        viewHolder.change_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pencil icon does exactly what the change text does.
                Intent intent = new Intent();
                intent.setClass(context, ChangeAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", address);
                intent.putExtras(bundle);
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });
        viewHolder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onAddressClickListener != null){
                    onAddressClickListener.onAddressClick(address);
                }
            }
        });
        // With type 2 the edit area rel2 is hidden, leaving only the row itself to tap.
        if(type == 2){
            viewHolder.rel2.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds one row's view references so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        TextView name;
        TextView mobile;
        TextView address;
        CheckBox defaultadd;
        TextView setdefault;
        TextView delete;
        TextView change;
        ImageView delete_logo;
        ImageView change_logo;
        RelativeLayout rel;
        RelativeLayout rel2;
    }

    /**
     * Asks the server to make address id the default for mid. A null result shows a network-error
     * toast, ret 0 shows the server message and ret 1 notifies mXXListener; other codes, errors
     * and cancellations pass silently.
     */
    public void setdefault(int id){
        RequestParams params = new RequestParams("http://api.shop.example/?api/setdefaultaddress/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<Result>() {

            @Override
            public void onSuccess(Result ret) {
                if (ret == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                    return;
                }
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), context);
                }
                if (ret.getRet() == 1) {
                    mXXListener.onXXClick();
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

            }
        });

    }

    /**
     * Deletes address id for mid on the server, with the same result handling as setdefault; the
     * row stays in this adapter until the host reloads the list.
     */
    public void delete(int id){
        RequestParams params = new RequestParams("http://api.shop.example/?api/deleteuseraddress/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<Result>() {

            @Override
            public void onSuccess(Result ret) {
                if (ret == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", context);
                    return;
                }
                if (ret.getRet() == 0) {
                    ToastUtil.showToast(ret.getMsg(), context);
                }
                if (ret.getRet() == 1) {
                    mXXListener.onXXClick();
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

            }
        });
    }
    public void setAddressClickListener(OnAddressClickListener onAddressClickListener) {
        this.onAddressClickListener = onAddressClickListener;
    }
    /**
     * Implemented by the host to receive the Address of a tapped row.
     */
    public static interface OnAddressClickListener{
        void onAddressClick(Address address);
    }
}

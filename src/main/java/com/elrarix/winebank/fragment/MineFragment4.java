/*
 * Builds the signed-in user's profile screen. init reads the logged-in user from the application,
 * sets up the avatar loader and the call popup, then sends five independent HTTP requests keyed by
 * the member id. Their callbacks fill the balance, the order-count badges, the name and avatar,
 * and the image2 marker. Click handlers bound by xUtils annotations open other activities, passing
 * order-tab numbers or the fetched balance as extras. The host activity must implement
 * OnButton2ClickListener, which gets status 1 when the call popup opens and status 2 when it
 * closes, and init runs from both onViewCreated and onResume, so every return to the screen
 * reloads all data.
 */
package com.elrarix.winebank.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AgentOrderActivity;
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MyAgentActivity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.MyCommentActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.RechargeActivity;
import com.elrarix.winebank.activity.ReportActivity;
import com.elrarix.winebank.activity.SellTableActivity;
import com.elrarix.winebank.activity.SellWineActivity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.activity.SignActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.NumsRet;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine4)
public class MineFragment4 extends BaseFragment{

    /**
     * Shows the cowry value returned by getbalanceandcowy.
     */
    @ViewInject(R.id.my_baby_number)
    private TextView my_baby_number;
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    /**
     * The four wait_* badges are filled by getnums from entries 0 to 3 of a comma-separated
     * string, and each is hidden when its count is zero or less.
     */
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    @ViewInject(R.id.recharge)
    private LinearLayout recharge;
    @ViewInject(R.id.my_balance_number)
    private TextView my_balance_number;
    /**
     * Balance row: clicking it opens MyBalanceActivity, and onOffUser shows or hides it according
     * to the server's cy flag.
     */
    @ViewInject(R.id.my_balance)
    private RelativeLayout my_balance_layout;
    /**
     * Marker that ifhasnewnor shows when the returned num is above zero and hides otherwise.
     */
    @ViewInject(R.id.image2)
    private ImageView image2;

    /**
     * Balance text as last returned by getbalanceandcowy. It is null until that response arrives,
     * and it is passed on as an extra by the balance and recharge clicks.
     */
    private String my_balance;
    private DisplayImageOptions options;
    /**
     * Created on the first showPopupWindow call and reused for every later show.
     */
    private PopupWindow popupWindow;
    private ImageLoader imageLoader;
    private UserInfo userinfo;
    /**
     * Content of the call popup, inflated by initPhotoOptions. It must exist before
     * showPopupWindow first builds the popup, and the popup keeps whichever view was current at
     * that moment.
     */
    private View view;
    /**
     * Assigned in onAttach from the host context; showPopupWindow and the dismiss listener call
     * it.
     */
    OnButton2ClickListener mListener;
    /**
     * Member id sent as the "mid" parameter of every request; it stays 0 until init reads the
     * logged-in user.
     */
    private int mid = 0;
    /**
     * init runs here, once the view exists, because it sets a listener on the injected face view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * The arguments bundle is empty; the fragment gets everything it shows from the application
     * object and the server.
     */
    public static MineFragment4 newInstance() {
        MineFragment4 fragment = new MineFragment4();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void init() {
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());
        // Avatar options: memory and disk caching, the view cleared before each load so an old
        // face doesn't linger, and RoundedBitmapDisplayer(200) rounding corners with a 200-pixel
        // radius.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        // With no logged-in user the host activity is finished and no request is sent. Otherwise
        // mid is set first, since each request below reads it.
        User user = ((Myapplication) getActivity().getApplication()).getLoginUser();

        if (user == null) {
            getActivity().finish();
        } else {
            mid = user.getMid();
            // Tapping the avatar opens UserInfoActivity.
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            });
            // initPhotoOptions runs before the call button can reach showPopupWindow, which needs
            // the inflated view.
            initPhotoOptions();
            getbalanceandcowy();
            onOffUser();
            getinfo();
            getnums();
            ifhasnewnor();
        }
    }

    /**
     * Asks the server whether the balance row applies to this member: cy equal to 1 shows it and
     * any other value hides it. Unlike the other requests, this one reports errors with a toast.
     */
    public void onOffUser(){
        RequestParams params = new RequestParams("http://shop.example/?api/onOffUser/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if(result.getCy()==1){
                    my_balance_layout.setVisibility(View.VISIBLE);
                }
                else{
                    my_balance_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("未知错误",getActivity());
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
     * Maps each tapped view id to its target activity, and ids not listed here do nothing.
     * order_rel sends type 0 to the order list, while toorder uses 1 to 4 for the status tabs;
     * table_lin sends type 1 to SellTableActivity.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.order_rel,R.id.my_balance,R.id.my_boby1, R.id.user_lin, R.id.user_report, R.id.sell_order_lin,
            R.id.table_lin,R.id.buy_lin, R.id.sell_lin,R.id.collection_lin, R.id.feedback_lin,
            R.id.recharge,R.id.mycomment})
    private void toto(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.order_rel:
                intent.setClass(getActivity(), MyOrder1Activity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            // The balance goes out as the fetched text under the key "my_balance". The recharge
            // case uses "mybalance" instead, so each target reads its own key.
            case R.id.my_balance:
                intent.setClass(getActivity(), MyBalanceActivity.class);
                intent.putExtra("my_balance",my_balance);
                startActivity(intent);
                break;
            case R.id.my_boby1:
                intent.setClass(getActivity(), AlcoholDetailedActivity.class);
                startActivity(intent);
                break;
            case R.id.user_lin:
                intent.setClass(getActivity(), MyAgentActivity.class);
                startActivity(intent);
                break;
            case R.id.user_report:
                intent.setClass(getActivity(), ReportActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_order_lin:
                intent.setClass(getActivity(), AgentOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.table_lin:
                intent.setClass(getActivity(), SellTableActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.buy_lin:
                intent.setClass(getActivity(), BuyWineActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_lin:
                intent.setClass(getActivity(), SellWineActivity.class);
                startActivity(intent);
                break;
            case R.id.collection_lin:
                intent.setClass(getActivity(), CollectActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_lin:
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.recharge:
                // A fresh Intent replaces the empty one, giving the same explicit intent that
                // setClass would produce.
                intent = new Intent(getActivity(), RechargeActivity.class);
                intent.putExtra("mybalance",my_balance);
                startActivity(intent);
                break;
            case R.id.mycomment:
                intent.setClass(getActivity(), MyCommentActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Inflates the popup content and wires its two buttons. Cancel dismisses the shared
     * popupWindow, which fires the dismiss listener and its status-2 callback. Call opens the
     * dialer with the fixed number filled in; ACTION_DIAL does not place the call itself.
     */
    private void initPhotoOptions() {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView call = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Any exception from building or showing the popup is shown as a toast of its string instead
     * of propagating.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.call})
    private void call(View view) {
        try {
            showPopupWindow();
        }catch (Exception e){
            ToastUtil.showToast(String.valueOf(e),getActivity());
        }
    }

    /**
     * Header shortcuts; unlike the other handlers, these start activities through the host
     * activity rather than the fragment.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.setting,R.id.sign,R.id.message})
    private void headto(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.setting:
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.sign:
                intent.setClass(getActivity(), SignActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.message:
                intent.setClass(getActivity(), Message1Activity.class);
                getActivity().startActivity(intent);
                break;
        }
    }


    /**
     * All four badges open MyOrder1Activity, and the type extra picks the tab. Types run 1 to 4 in
     * the same order as the entries read in getnums, so tapping wait_send_lin sends type 2,
     * matching entry 1 shown on wait_send_num.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin})
    private void toorder(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyOrder1Activity.class);
        switch (view.getId()) {
            case R.id.wait_pay_lin:
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.wait_send_lin:
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.wait_receive_lin:
                intent.putExtra("type",3);
                startActivity(intent);
                break;
            case R.id.wait_comment_lin:
                intent.putExtra("type",4);
                startActivity(intent);
                break;
        }
    }

    /**
     * The host is told status 1 before the popup appears and status 2 from the dismiss listener,
     * so it can react while the popup is open.
     */
    private void showPopupWindow() {
        mListener.OnButton2ClickListener(1);
        if(popupWindow==null){
        // Built only once. It is full width and focusable, with a transparent ColorDrawable
        // background and outside touch enabled, so a tap outside or the back key closes it and
        // fires the dismiss listener.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation2);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        ColorDrawable cdw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(cdw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.OnButton2ClickListener(2);
            }
        });}
        // Anchored to the root layout at its bottom edge with no offset.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Sent as a POST, unlike the other requests. A null result shows a connection-error toast.
     * With ret equal to 1, the cowry and balance texts are shown and the balance is kept for the
     * click extras; other ret values and errors leave the views unchanged.
     */
    public void getbalanceandcowy(){
        RequestParams params = new RequestParams("http://shop.example/?api/getbalanceandcowy/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().post(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if (result==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;}
                if (result.getRet()==1) {
                    my_baby_number.setText(result.getCowry());
                    my_balance = result.getBalance();
                    my_balance_number.setText(result.getBalance());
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnButton2ClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnButton2ClickListener");
        }
    }

    /**
     * Callback the host implements: status 1 means the call popup is about to show, and 2 means it
     * was dismissed.
     */
    public interface OnButton2ClickListener {
        void OnButton2ClickListener(int status);
    }

    /**
     * getActivity is checked first because the response may arrive after the fragment has
     * detached. The result is stored on the application, and fillData then reads it back from
     * there rather than from the userinfo field.
     */
    private void getinfo() {
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (getActivity()==null) {
                    return;}
                if (result==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;}
                userinfo = result;
                Myapplication myApplication=(Myapplication) getActivity().getApplication();
                myApplication.setUserInfo(userinfo);
                fillData();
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
     * A positive num shows image2 and zero or less hides it. A null result or an error leaves the
     * marker as it was.
     */
    private void ifhasnewnor() {
        RequestParams params = new RequestParams("http://shop.example/?api/ifhasnewnor/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if (result==null) {
                    return;}
                if (result.getNum()>0) {
                    image2.setVisibility(View.VISIBLE);
                }else{
                    image2.setVisibility(View.GONE);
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
     * Reads the UserInfo stored on the application, so it shows whatever getinfo last saved; a
     * missing or empty face falls back to the bundled default image.
     */
    private void fillData() {
        Myapplication myApplication=(Myapplication) getActivity().getApplication();
        UserInfo userInfo = myApplication.getUserInfo();
        if (userInfo != null) {
            if (userInfo.getFace()!=null&&!"".equals(userInfo.getFace())) {
                // relative avatar paths are resolved against the server host
                if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                    // A face that already contains a scheme is left as is. A relative one such as
                    // "/img/a.jpg" becomes the server host followed by "/img/a.jpg" before it is
                    // loaded.
                    userInfo.setFace("http://shop.example" +userInfo.getFace());
                }
                imageLoader.displayImage(userInfo.getFace(), face, options);
            }else{
                face.setImageResource(R.mipmap.touxiang);
            }
            // The name falls back from nickname to real name to email, each used only when the
            // previous one is null or empty. If all are empty, the email value is set as it
            // stands.
            String name = userInfo.getNickname();
            if (name==null||"".equals(name)) {
                name = userInfo.getRealname();
            }
            if (name==null||"".equals(name)) {
                name = userInfo.getEmail();
            }
            tvname.setText(name);
        }
    }

    /**
     * ret 0 shows the server's message. ret 1 expects ordercounts as at least four comma-separated
     * integers: for example "2,0,1,0" shows 2 on wait-pay, hides wait-send, shows 1 on
     * wait-receive and hides wait-comment. An entry that doesn't parse as an integer, or fewer
     * than four entries, throws inside this callback.
     */
    private void getnums() {
        RequestParams params = new RequestParams("http://shop.example/?api/getordernumberbystatus/API_KEY/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if (result==null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                    return;}
                if (result.getRet()==0) {
                    ToastUtil.showToast(result.getMsg(), getActivity());
                }
                if (result.getRet()==1) {
                    String ordercounts = result.getOrdercounts();
                    String[] cou = ordercounts.split(",");
                    if (Integer.valueOf(cou[0])>0){
                        wait_pay_num.setVisibility(View.VISIBLE);
                        wait_pay_num.setText(cou[0]);
                    }else{
                        wait_pay_num.setVisibility(View.GONE);
                    }
                    if (Integer.valueOf(cou[1])>0){
                        wait_send_num.setVisibility(View.VISIBLE);
                        wait_send_num.setText(cou[1]);
                    }else{
                        wait_send_num.setVisibility(View.GONE);
                    }
                    if (Integer.valueOf(cou[2])>0){
                        wait_receive_num.setVisibility(View.VISIBLE);
                        wait_receive_num.setText(cou[2]);
                    }else{
                        wait_receive_num.setVisibility(View.GONE);
                    }
                    if (Integer.valueOf(cou[3])>0){
                        wait_comment_num.setVisibility(View.VISIBLE);
                        wait_comment_num.setText(cou[3]);
                    }else{
                        wait_comment_num.setVisibility(View.GONE);
                    }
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
     * Repeats init, so the login check and all five requests run on every resume, then sends one
     * more ifhasnewnor request. On first display, init has already run from onViewCreated, so that
     * round of requests goes out twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        init();
        ifhasnewnor();
    }
}

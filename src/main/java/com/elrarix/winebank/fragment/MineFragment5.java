/*
 * Shows the signed-in member's account page: avatar, name, points, coupon count, order-status
 * badges, balance and item count. Each of these is filled by its own asynchronous xUtils GET
 * request keyed by the member id mid. init runs when the view is created and again on every
 * resume. It reads the login user from the application and finishes the activity if there is none;
 * otherwise it records mid and fires the balance-switch, profile, order-count and balance
 * requests, while onResume also checks for new messages. Click handlers bound with @Event open
 * other screens, passing type codes, mid or the cached balance as extras. A bottom popup offers a
 * dial action and reports its opening and closing to the host activity through
 * OnButton2ClickListener, which onAttach requires the host to implement.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.activity.AgencyActivity;
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.ApplyActivity;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.MyCommentActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.RechargeActivity;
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
import com.elrarix.winebank.widget.MyProgressDialog;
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

@ContentView(R.layout.fragment_mine5)
public class MineFragment5 extends BaseFragment {
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.inte)
    private TextView jifen;
    @ViewInject(R.id.coupon_num)
    private TextView coupon_num;
    /**
     * Last profile received by getinfo; the same object is also stored in the application, where
     * fillData reads it back.
     */
    private UserInfo userinfo;
    private MyProgressDialog dialog;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    @ViewInject(R.id.image2)
    private ImageView image2;
    /**
     * Host activity, assigned in onAttach; showPopupWindow calls it with 1 when the popup opens
     * and with 2 when it is dismissed.
     */
    OnButton2ClickListener mListener;
    /**
     * Created lazily on the first showPopupWindow call and reused for every later showing.
     */
    private PopupWindow popupWindow;
    /**
     * Popup content inflated by initPhotoOptions; the PopupWindow is built from whatever this
     * field holds when the popup is first created.
     */
    private View view;
    @ViewInject(R.id.my_balance)
    private RelativeLayout my_balance_layout;
    @ViewInject(R.id.my_balance_number)
    private TextView my_balance_number;
    @ViewInject(R.id.my_baby_number)
    private TextView my_baby_number;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;
    /**
     * Member id sent as the "mid" parameter with every request and extra; it stays 0 until init
     * finds a login user.
     */
    private int mid=0;
    /**
     * Balance text from getbalanceandcowy, passed unchanged to the balance and recharge screens;
     * it is null until that request succeeds with ret 1.
     */
    private String my_balance;
    @ViewInject(R.id.recharge)
    private LinearLayout recharge;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume also calls init, so on first display init runs twice and its requests are
        // issued twice.
        init();
    }

    public MineFragment5() {
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static MineFragment5 newInstance() {
        MineFragment5 fragment = new MineFragment5();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void init(){

        // Progress dialog that a touch outside it cannot cancel.
        dialog = MyProgressDialog.createDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        //加载图片相关
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());

        // Avatar options: cache in memory and on disk, clear the view before loading so an old
        // face does not linger, round the corners with radius 200, and stretch the bitmap to the
        // exact view size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)//设置加载前重置为空试图
                .displayer(new RoundedBitmapDisplayer(200))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//EXACTLY_STRETCHED：图片会缩放到目标大小完全.
                .build();
        initPhotoOptions();
        // A null login user means nobody is signed in, so the host activity is closed and no
        // listener or request is set up.
        User user=((Myapplication)getActivity().getApplication()).getLoginUser();
        if(user==null){
            getActivity().finish();
        }else{
            mid=user.getMid();
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            });
            // The four requests run independently and may return in any order; each callback
            // updates only its own views.
            onOffUser();
            getinfo();
            this.getnums();
            getbalanceandcowy();
        }
    }

    /**
     * 判断余额账户是否开启
     */
    public void onOffUser() {
        // The server flag cy decides whether the balance row exists on the page: cy 1 gives
        // VISIBLE, and any other value, e.g. 0, gives GONE, which also removes the row from the
        // layout.
        RequestParams params=new RequestParams("http://shop.example/?api/onOffUser/API_TOKEN/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if(result.getCy()==1){
                    my_balance_layout.setVisibility(View.VISIBLE);
                }else{
                    my_balance_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure, such as no network or a parse error, shows a generic
                // unknown-error toast.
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
     * 获取余额与宝贝数量
     */
    public void getbalanceandcowy() {
        // On ret 1, fills the item count and balance texts and caches the balance for later screen
        // launches.
        RequestParams params=new RequestParams("http://shop.example/?api/getbalanceandcowy/API_TOKEN/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                // A null result shows a network toast; any ret other than 1 leaves the current
                // texts and my_balance as they were.
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else if(result.getRet()==1) {
                    my_baby_number.setText(result.getCowry());
                    // Kept so that myBalance and headto can pass the same value the page shows.
                    my_balance=result.getBalance();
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

    private void initPhotoOptions() {
        // Inflated with no parent, because the PopupWindow created later becomes its container.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        final TextView call = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        //关闭按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消弹出
                popupWindow.dismiss();
            }
        });
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // NEW_TASK starts it in its own task.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
    /**
     * Any exception thrown while showing the popup is turned into a toast of its text instead of
     * ending the app.
     */
    @Event(value = R.id.call)
    private void call(View v){
        try {
            showPopupWindow();
        }catch (Exception e){
            ToastUtil.showToast(e+"",getActivity());
        }
    }
    /**
     * Type 0 opens the full order list; toorder uses codes 1 to 4 for the filtered lists.
     */
    @Event(value = R.id.allorder_lin)
    private void toorder1(View v){
        Intent intent=new Intent();
        intent.setClass(getActivity(), MyOrder1Activity.class);
        intent.putExtra("type",0);
        startActivity(intent);
    }

    /**
     * 余额界面跳转
     */
    @Event(value = R.id.my_balance)
    private void myBalance(View v){
        Intent intent=new Intent();
        intent.setClass(getActivity(), MyBalanceActivity.class);
        // The extra key here is "my_balance", while the recharge launch in headto uses
        // "mybalance".
        intent.putExtra("my_balance",my_balance);
        startActivity(intent);
    }
    @Event(value = R.id.feedback)
    private void tofeedback(View v){
        Intent intent=new Intent();
        intent.setClass(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }
    @Event(value = R.id.mycomment_item)
    private void tomycomment(View v){
        Intent intent=new Intent();
        intent.setClass(getActivity(), MyCommentActivity.class);
        startActivity(intent);
    }
    @Event(value = R.id.collect)
    private void tocollect(View v){
        Intent intent=new Intent();
        intent.setClass(getActivity(), CollectActivity.class);
        startActivity(intent);
    }
    /**
     * One handler serves three ids, and the switch on the clicked view's id picks the screen; an
     * unknown id launches nothing.
     */
    @Event(value = {R.id.buy_lin, R.id.sell_lin, R.id.daili_lin})
    private void toto(View v){
        Intent intent=new Intent();
        switch(v.getId()){
            case R.id.buy_lin:
                intent.setClass(getActivity(), BuyWineActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_lin:
                intent.setClass(getActivity(), SellWineActivity.class);
                startActivity(intent);
                break;
            case R.id.daili_lin:
                intent.setClass(getActivity(), AgencyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Most cases start a screen with no extras; recharge passes the cached balance under
     * "mybalance", and enterprise passes the member id under "mid".
     */
    @Event(value = {R.id.setting, R.id.sign, R.id.message,R.id.my_boby1,R.id.recharge,R.id.enterprise_lin})
    private void headto(View view){
        Intent intent=new Intent();
        switch(view.getId()){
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
            case R.id.my_boby1:
                intent.setClass(getActivity(), AlcoholDetailedActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.recharge:
                Intent intent1=new Intent(getActivity(),RechargeActivity.class);
                intent1.putExtra("mybalance",my_balance);
                startActivity(intent1);
                break;
            case R.id.enterprise_lin:
                Intent intent2=new Intent();
                intent2.setClass(getActivity(), ApplyActivity.class);
                intent2.putExtra("mid",mid);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
    /**
     * Type codes 1 to 4 stand for pending payment, shipping, receipt and comment, the same order
     * in which getnums reads the four counts.
     */
    @Event(value = {R.id.wait_pay_lin, R.id.wait_send_lin, R.id.wait_receive_lin, R.id.wait_comment_lin})
    private void toorder(View view){
        Intent intent=new Intent();
        intent.setClass(getActivity(),MyOrder1Activity.class);
        switch(view.getId()){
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
            default:break;
        }
    }

    /**
     * 最新消息提示
     */
    private void ifhasnewnor() {
        // Shows the image2 marker when the server reports a num above 0 and hides it otherwise; a
        // null result or an error leaves the marker unchanged.
        RequestParams params=new RequestParams("http://shop.example/?api/ifhasnewnor/API_TOKEN/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                if(result==null){
                    return;
                }
                if(result.getNum()>0){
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

    private void showPopupWindow() {
        // The host is notified with status 1 before the popup is created or shown.
        mListener.OnButton2ClickListener(1);
        if (popupWindow == null) {
            //创建一个PopupWindow
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //设置popupWindow弹出的动画效过
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            // Clipping keeps the popup inside the screen bounds.
            popupWindow.setClippingEnabled(true);
            //设置可以获得焦点
            popupWindow.setFocusable(true);
            //设置属性
            ColorDrawable cdw = new ColorDrawable(0);
            // A non-null background, here a fully transparent color 0, lets touches outside the
            // popup dismiss it together with setOutsideTouchable.
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();

            // Registered only once, when the popup is created; every dismissal, whether by the
            // cancel button, an outside touch or the back key, sends status 2 to the host.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                //关闭时通知宿主activity
                @Override
                public void onDismiss() {
                    mListener.OnButton2ClickListener(2);
                }
            });
        }
        //显示popupWindow,第一个参数可以是任一控件
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
    }

    //关联activity，实现接口回调
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails right at attach with a
            // ClassCastException naming the context, rather than later when the popup is first
            // shown.
            mListener = (OnButton2ClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnButton2ClickListener");
        }
    }

    /**
     * Host callback that receives 1 when the dial popup opens and 2 when it closes.
     */
    public interface OnButton2ClickListener {
        void OnButton2ClickListener(int status);
    }

    private void getinfo() {
        RequestParams params=new RequestParams("http://shop.example/?api/getuserinfo/API_TOKEN/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                // If the fragment was detached before the response arrived, getActivity is null,
                // and returning here avoids touching the application or the views.
                if(getActivity()==null){
                    return;
                }
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else{
                    // The profile is stored in the application first, because fillData reads it
                    // from there and not from this field.
                    userinfo=result;
                    Myapplication myApplication=(Myapplication) getActivity().getApplication();
                    myApplication.setUserInfo(userinfo);
                    fillData();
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

    private void fillData(){
        Myapplication myApplication=(Myapplication) getActivity().getApplication();
        UserInfo userInfo1=myApplication.getUserInfo();
        if(userInfo1!=null){
            // A null or empty face path falls back to the bundled default avatar.
            if(userInfo1.getFace()!=null&&!"".equals(userInfo1.getFace())){
                // A relative path gets the shop host prepended, e.g. "/img/a.png" becomes the host
                // followed by "/img/a.png". Because setFace changes the object held by the
                // application, later calls already see an absolute URL and do not prefix it again.
                if(!userInfo1.getFace().contains("http://")&&!userInfo1.getFace().contains("https://")){
                    userInfo1.setFace("http://shop.example"+userInfo1.getFace());
                }
                imageLoader.displayImage(userInfo1.getFace(),face,options);
            }else{
                face.setImageResource(R.mipmap.touxiang);
            }
            String name=userInfo1.getNickname();
            if(name==null||"".equals(name)){
                // Members without a nickname are shown as MEMBER plus their mobile, e.g. mobile
                // "123" gives "MEMBER123".
                name="MEMBER"+userInfo1.getMobile();
            }
            tvname.setText(name);
            jifen.setText(userInfo1.getIntegral());
            // The concatenation turns the coupon value into a String before it reaches setText.
            coupon_num.setText(userInfo1.getCouponqu()+"");
        }
    }

    /**
     * 获取订单数
     */
    private void getnums() {
        // Fetches the member's order counts by status and shows a badge for each non-zero count.
        RequestParams params=new RequestParams("http://shop.example/?api/getordernumberbystatus/API_TOKEN/11/");
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else if(result.getRet()==0) {
                    ToastUtil.showToast(result.getMsg(),getActivity());
                }else if(result.getRet()==1){
                    // ordercounts holds four comma-separated counts: pending payment, shipping,
                    // receipt and comment. For example, "2,0,1,0" shows badge "2" on payment and
                    // "1" on receipt, and hides the shipping and comment badges.
                    String[] re=result.getOrdercounts().split(",");
                    if(Integer.valueOf(re[0])>0) {
                        wait_pay_num.setVisibility(View.VISIBLE);
                        wait_pay_num.setText(re[0]);
                    }else{
                        wait_pay_num.setVisibility(View.GONE);
                    }
                    if(Integer.valueOf(re[1])>0) {
                        wait_send_num.setVisibility(View.VISIBLE);
                        wait_send_num.setText(re[1]);
                    }else{
                        wait_send_num.setVisibility(View.GONE);
                    }
                    if(Integer.valueOf(re[2])>0) {
                        wait_receive_num.setVisibility(View.VISIBLE);
                        wait_receive_num.setText(re[2]);
                    }else{
                        wait_receive_num.setVisibility(View.GONE);
                    }
                    if(Integer.valueOf(re[3])>0) {
                        wait_comment_num.setVisibility(View.VISIBLE);
                        wait_comment_num.setText(re[3]);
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
     * 重新加载数据并检查新消息
     */
    @Override
    public void onResume() {
        // Reruns init on each return to the page so that the profile, balance and order counts
        // show changes made on other screens, then checks for new messages.
        super.onResume();
        init();
        ifhasnewnor();

    }
}

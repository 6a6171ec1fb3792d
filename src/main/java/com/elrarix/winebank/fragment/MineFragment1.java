/*
 * Builds the signed-in user's account page: it reads the member id from the application's login
 * user, then fires independent GET requests for balance and item count, a balance-section switch,
 * profile data, per-status order counts and a new-message flag, each filling only its own views
 * when it returns. Clicks bound through xUtils @Event open the other screens, passing the cached
 * balance or an order-type code where needed. A bottom contact popup reports to the host activity
 * through OnButton2ClickListener, sending 1 when it is shown and 2 when it is dismissed. The host
 * is cast in onAttach, and init runs from onViewCreated and again on every onResume.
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
import com.elrarix.winebank.activity.AlcoholDetailedActivity;
import com.elrarix.winebank.activity.BuyWineActivity;
import com.elrarix.winebank.activity.CollectActivity;
import com.elrarix.winebank.activity.FeedBackActivity;
import com.elrarix.winebank.activity.Message1Activity;
import com.elrarix.winebank.activity.MyBalanceActivity;
import com.elrarix.winebank.activity.MyCommentActivity;
import com.elrarix.winebank.activity.MyOrder1Activity;
import com.elrarix.winebank.activity.MyUserActivity;
import com.elrarix.winebank.activity.RebateActivity;
import com.elrarix.winebank.activity.RechargeActivity;
import com.elrarix.winebank.activity.ReportActivity;
import com.elrarix.winebank.activity.SellTableActivity;
import com.elrarix.winebank.activity.SellWineActivity;
import com.elrarix.winebank.activity.SettingActivity;
import com.elrarix.winebank.activity.SignActivity;
import com.elrarix.winebank.activity.UserInfoActivity;
import com.elrarix.winebank.activity.UserOrderActivity;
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

/**
 * description: 我的
 */
@ContentView(R.layout.fragment_mine1)
public class MineFragment1 extends BaseFragment {
    /**
     * Avatar view; tapping it opens UserInfoActivity, and fillData loads the remote image or a
     * default drawable into it.
     */
    @ViewInject(R.id.user_face)
    private ImageView face;
    @ViewInject(R.id.user_name)
    private TextView tvname;
    @ViewInject(R.id.main_lin)
    private LinearLayout linearLayout;

    /**
     * Badge for unpaid orders; getnums makes it visible only when its count is above zero.
     */
    @ViewInject(R.id.wait_pay_num)
    private TextView wait_pay_num;
    @ViewInject(R.id.wait_send_num)
    private TextView wait_send_num;
    @ViewInject(R.id.wait_receive_num)
    private TextView wait_receive_num;
    @ViewInject(R.id.wait_comment_num)
    private TextView wait_comment_num;
    @ViewInject(R.id.recharge)
    private LinearLayout recharge;

    /**
     * Whole balance row; onOffUser shows it only when the server reply's cy is 1, and its click is
     * handled by myBalance.
     */
    @ViewInject(R.id.my_balance)
    private RelativeLayout my_balance_layout;

    /**
     * Shows the cowry value from getbalanceandcowy as returned, with no formatting.
     */
    @ViewInject(R.id.my_baby_number)
    private TextView my_baby_number;
    //消息提醒
    @ViewInject(R.id.image2)
    private ImageView image2;

    /**
     * Member id sent as the "mid" parameter of every request; it stays 0 until init finds a
     * logged-in user.
     */
    private int mid = 0;

    @ViewInject(R.id.my_balance_number)
    private TextView my_balance_number;

    /**
     * Created on the first showPopupWindow call and reused for every later one.
     */
    private PopupWindow popupWindow;
    /**
     * Content of the contact popup, inflated by initPhotoOptions; showPopupWindow needs it set
     * first, and method parameters named view shadow this field.
     */
    private View view;


    /**
     * Last profile returned by getinfo; the same object is also stored in the application.
     */
    private UserInfo userinfo;
    /**
     * Balance string from getbalanceandcowy; it stays null until that reply arrives, and the
     * recharge and balance screens receive it as an extra.
     */
    private String my_balance;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Host activity cast in onAttach, so it is set before any click can reach showPopupWindow.
     */
    OnButton2ClickListener mListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init reads and updates the injected view fields, so it runs only once the fragment's
        // view exists.
        init();

    }

    /**
     * Status codes sent by this fragment: 1 as the contact popup is about to show, 2 once it has
     * been dismissed.
     */
    public interface OnButton2ClickListener{
        public void OnButton2ClickListener(int status);
    }
    //必须的实例化
    public static MineFragment1 newInstance() {
        MineFragment1 fragment = new MineFragment1();
        // The bundle is empty and nothing in this class reads the arguments back.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化
     */
    private void init() {
        // Loader obtained with the application context rather than the activity's.
        imageLoader = ImageLoadWrap.getImageLoader(getActivity().getApplicationContext());

        // Options reused by fillData for every avatar load: the image is cached, stretched to the
        // view's size and drawn with corner radius 200.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)       //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)          //设置下载的图片是否缓存在SD卡中
                .considerExifParams(false)  //是否考虑 JPEG 图像 EXIF 参数（旋转，翻转）
                .resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(200))   //设置图片圆角
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        User user = ((Myapplication)getActivity().getApplication()).getLoginUser();
        // With no login user the host activity is finished and init returns, so mid stays 0, the
        // avatar gets no click handler and no request is sent.
        if(user == null) {
            getActivity().finish();
            return;
        }
        mid = user.getMid();

        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),UserInfoActivity.class);
                startActivity(intent);
            }
        });

        // The popup content must exist before the contact button can open it; the five requests
        // after it run in parallel, and their callbacks may arrive in any order.
        initPhotoOptions();
        getbalanceandcowy();
        onOffUser();
        getinfo();
        getnums();
        ifhasnewnor();
    }

    /**
     * 调用后台接口动态判断余额功能是否显示。
     */
    public void onOffUser( ) {
        RequestParams params = new RequestParams("http://shop.example/?api/onOffUser/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet rse) {
                // Only cy equal to 1 shows the balance row; any other value, such as 0, hides it
                // with GONE.
                if(rse.getCy() == 1){
                    my_balance_layout.setVisibility(View.VISIBLE);
                }else{
                    my_balance_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The only request here that tells the user about a network error; the other
                // requests ignore errors.
                ToastUtil.showToast("未知错误", getActivity());
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 后台获取用户余额和宝贝数。
     */
    public void getbalanceandcowy( ) {
        RequestParams params = new RequestParams("http://shop.example/?api/getbalanceandcowy/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet rse) {
                // A null reply shows a connection toast; a reply whose ret is not 1 leaves the
                // count and balance views as they were.
                if(rse == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else {
                    if(rse.getRet()==1) {
                        my_baby_number.setText(rse.getCowry());
                        // Kept so the recharge and balance screens can show the amount without
                        // asking the server again.
                        my_balance = rse.getBalance();
                        my_balance_number.setText(rse.getBalance());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     *跳转各功能页面
     */
    @Event(type=View.OnClickListener.class,value={R.id.order_rel,R.id.my_boby1,R.id.rebate_lin,R.id.user_lin,R.id.user_report,R.id.sell_order_lin,R.id.table_lin,R.id.buy_lin,R.id.sell_lin,R.id.collection_lin,R.id.feedback_lin,R.id.recharge,R.id.mycomment})
    private void toto(View view){
        // One intent serves every case, and each branch sets its own target class; a view id
        // outside the list starts nothing.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.order_rel:
                intent.setClass(getActivity(),MyOrder1Activity.class);
                // Type 0 opens the order list unfiltered, while toorder sends 1 to 4 for the
                // single-status shortcuts.
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.my_boby1:
                intent.setClass(getActivity(),AlcoholDetailedActivity.class);
                startActivity(intent);
                break;
            case R.id.rebate_lin:
                intent.setClass(getActivity(),RebateActivity.class);
                startActivity(intent);
                break;
            case R.id.user_lin:
                intent.setClass(getActivity(),MyUserActivity.class);
                startActivity(intent);
                break;
            case R.id.user_report:
                intent.setClass(getActivity(),ReportActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_order_lin:
                intent.setClass(getActivity(),UserOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.table_lin:
                intent.setClass(getActivity(),SellTableActivity.class);
                startActivity(intent);
                break;
            case R.id.buy_lin:
                intent.setClass(getActivity(),BuyWineActivity.class);
                startActivity(intent);
                break;
            case R.id.sell_lin:
                intent.setClass(getActivity(),SellWineActivity.class);
                startActivity(intent);
                break;
            case R.id.collection_lin:
                intent.setClass(getActivity(),CollectActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_lin:
                intent.setClass(getActivity(),FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.recharge:
                // Uses its own intent and passes the balance under the key "mybalance", which is
                // null if the balance request has not returned yet.
                Intent intent1 = new Intent(getActivity(),RechargeActivity.class);
                intent1.putExtra("mybalance",my_balance);
                startActivity(intent1);
                break;
            case R.id.mycomment:
                intent.setClass(getActivity(),MyCommentActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Bound to the row that onOffUser can hide; it passes the balance under the key "my_balance".
     */
    @Event(type=View.OnClickListener.class,value={R.id.my_balance})
    private void myBalance(View view){
        Intent intent = new Intent();
        intent.setClass(getActivity(),MyBalanceActivity.class);
        intent.putExtra("my_balance",my_balance);
        startActivity(intent);
    }

    private void initPhotoOptions(){

        // Inflated with no parent, so the PopupWindow size set in showPopupWindow decides the
        // layout.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.mobile_layout_style, null);
        TextView call = (TextView) view.findViewById(R.id.callmobile);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here also fires the popup's dismiss listener, which reports status 2
                // to the host.
                popupWindow.dismiss();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the fixed number already filled in and leaves
                // placing the call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                // NEW_TASK lets the dialer open as a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * 联系我们
     */
    @Event(type=View.OnClickListener.class,value={R.id.call})
    private void call(View view){
        // Any exception thrown while showing the popup, including one from the host callback, is
        // shown as a toast with its text instead of crashing.
        try{
            showPopupWindow();
        }catch (Exception e){
            ToastUtil.showToast(String.valueOf(e),getActivity());
        }
    }

    /**
     * 签到，设置，消息等操作
     * 签到：R.id.sign
     * 设置：R.id.setting
     * 消息：R.id.message
     */
    @Event(type=View.OnClickListener.class,value={R.id.setting,R.id.sign,R.id.message})
    private void headto(View view){
        // A fresh intent is built for each tap, and the host activity starts the chosen screen.
        Intent intent = new Intent();
        switch(view.getId()){
            case R.id.setting:
                intent.setClass(getActivity(),SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.sign:
                intent.setClass(getActivity(),SignActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.message:
                intent.setClass(getActivity(),Message1Activity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
    /**
     * 订单管理快捷按钮
     * 待付款：R.id.wait_pay_lin
     * 待发货：R.id.wait_send_lin
     * 待收货：R.id.wait_receive_lin
     * 待评价：R.id.wait_comment_lin
     */
    @Event(type=View.OnClickListener.class,value={R.id.wait_pay_lin,R.id.wait_send_lin,R.id.wait_receive_lin,R.id.wait_comment_lin})
    private void toorder(View view){
        // Codes 1 to 4 stand for awaiting payment, shipping, receipt and review, in the same order
        // as the four counts getnums shows.
        Intent intent = new Intent();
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
        }
    }

    private void showPopupWindow() {
        // The host is told 1 on every call, before the window is shown, including calls that reuse
        // an existing window.
        mListener.OnButton2ClickListener(1);
        // The window and its dismiss listener are built once; later calls only show it again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 动画效果
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // Color 0 is fully transparent ARGB, so only the inflated content is visible while the
            // window still has a background.
            ColorDrawable cdw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(cdw);

            //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作

            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // Runs whether the popup closes through cancel, the back key or a touch
                    // outside it.
                    mListener.OnButton2ClickListener(2);
                }
            });
        }
        // Anchored to the page's root layout with bottom gravity and zero offsets, so the panel
        // sits along the bottom edge of the screen.
        popupWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A host that does not implement the interface fails right away, with a
            // ClassCastException that names the context.
            mListener= (OnButton2ClickListener) context;
        }
        catch(Exception e)
        {
            throw new ClassCastException(context.toString()+"must implement OnButton2ClickListener");
        }
    }


    /**
     * 后台获取用户信息，包括头像等等
     */
    private void getinfo(){
        RequestParams params = new RequestParams("http://shop.example/?api/getuserinfo/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo rse) {
                // The reply can arrive after the fragment has left its activity; with no activity
                // the callback returns before touching the application or the views.
                if(getActivity() == null) {
                    return;
                }
                if(rse == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else {
                    userinfo = rse;
                    Myapplication myApplication = (Myapplication)getActivity().getApplication();
                    // Stored in the application first, and fillData reads it back from there
                    // rather than from this reply.
                    myApplication.setUserInfo(userinfo);
                    fillData();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void ifhasnewnor(){
        // Turns on the message dot when the server reports a positive count.
        RequestParams params = new RequestParams("http://shop.example/?api/ifhasnewnor/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo rse) {
                // A null reply is ignored and leaves the dot as it was.
                if(rse == null) {
                    return;
                }
                if(rse.getNum()>0){
                    image2.setVisibility(View.VISIBLE);
                }else{
                    image2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 填充界面
     */
    private void fillData() {
        Myapplication myApplication = (Myapplication)getActivity().getApplication();
        UserInfo info = myApplication.getUserInfo();

        if(info != null){
            // A null or empty face value falls back to the bundled default avatar.
            if(info.getFace() == null || "".equals(info.getFace())) {
                face.setImageResource(R.mipmap.touxiang);
            }else {
                if(!info.getFace().contains("http://") && !info.getFace().contains("https://")) {
                    info.setFace("http://shop.example" + info.getFace());
                }
                imageLoader.displayImage(info.getFace(), face, options);
            }
            // 名称
            String name = info.getNickname();
            // The name shown falls back from nickname to real name to email; if the email is empty
            // too, that value is set anyway.
            if(name == null || "".equals(name)) {
                name = info.getRealname();
            }
            if(name == null || "".equals(name)) {
                name = info.getEmail();
            }

            tvname.setText(name);
        }
    }

    private void getnums(){
        RequestParams params = new RequestParams("http://shop.example/?api/getordernumberbystatus/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);

        x.http().get(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet rse) {
                if(rse == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",getActivity());
                }else {
                    // ret 0 shows the server's message; any ret other than 0 or 1 changes nothing.
                    if(rse.getRet()==0) {
                        ToastUtil.showToast(rse.getMsg(),getActivity());
                    }else if(rse.getRet()==1) {
                        // The counts arrive as one comma-separated string in the order unpaid,
                        // unshipped, unreceived, unreviewed. For example, "2,0,1,0" shows badge 2
                        // for payment and 1 for receipt and hides the other two.
                        String[] num=rse.getOrdercounts().split(",");
                        if(Integer.valueOf(num[0]) >0){
                            wait_pay_num.setVisibility(View.VISIBLE);
                            wait_pay_num.setText(num[0]);
                        }else{
                            wait_pay_num.setVisibility(View.GONE);
                        }
                        if(Integer.valueOf(num[1]) > 0){
                            wait_send_num.setVisibility(View.VISIBLE);
                            wait_send_num.setText(num[1]);
                        }else{
                            wait_send_num.setVisibility(View.GONE);
                        }
                        if(Integer.valueOf(num[2])>0){
                            wait_receive_num.setVisibility(View.VISIBLE);
                            wait_receive_num.setText(num[2]);
                        }else{
                            wait_receive_num.setVisibility(View.GONE);
                        }
                        if(Integer.valueOf(num[3])>0){
                            wait_comment_num.setVisibility(View.VISIBLE);
                            wait_comment_num.setText(num[3]);
                        }else{
                            wait_comment_num.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * onResume更新信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // Repeats all of init, including a fresh login check and every request, so balance, counts
        // and profile refresh whenever the page comes back into view, for instance after a
        // recharge.
        init();
        ifhasnewnor();
    }
}

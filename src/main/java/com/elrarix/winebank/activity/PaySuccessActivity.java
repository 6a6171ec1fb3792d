/*
 * Confirms a finished payment by showing the order's pay time, payment method, receiver and
 * address, with links back to the home screen or the order list. onCreate requires a logged-in
 * member. init then reads the order code from the intent, or for WeChat Pay from
 * GoPayActivity.ordercode, and requests the order details, after which getPaySuccessMsg asks the
 * server for an advert image. If one comes back, initPhotoOptions2 loads it into an inflated
 * layout and showpopup shows it in a centered PopupWindow while pay_success_view is visible;
 * closing the popup hides that view again.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.OrderInfo;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.OrderInfoRet;
import com.elrarix.winebank.util.DateUtils;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_success)
public class PaySuccessActivity extends BaseActivity {

    @ViewInject(R.id.a_back)
    private ImageView back;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.pay_time)
    private TextView pay_time;//支付时间

    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.to_index)
    private TextView toindex;

    @ViewInject(R.id.pro_name)
    private TextView pro_name;

    @ViewInject(R.id.to_order)
    private TextView toorder;

    @ViewInject(R.id.receive_name)
    private TextView re_name;

    @ViewInject(R.id.pay_type)
    private TextView pay_type;

    @ViewInject(R.id.codes)
    private TextView tvcodes;

    private String type;

    /**
     * Order code used by both getinfo and getPaySuccessMsg; it is set in init.
     */
    private String codes;

    /**
     * Id of the logged-in member, sent with the advert request.
     */
    private int mid;

    private  String code;

    private ImageLoader imageLoader;

    @ViewInject(R.id.pay_success_view)
    private View pay_success_view;

    /**
     * Content of the advert popup, inflated anew on each initPhotoOptions2 call.
     */
    private View view2 ;
    @ViewInject(R.id.textView7)
    private TextView textView7;
    private DisplayImageOptions options;// 图片异步加载参数
    /**
     * Created lazily on the first showpopup and reused after that.
     */
    private PopupWindow popupWindow2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        // Without a login the activity opens LoginActivity and returns before any view setup or
        // request.
        if (user == null) {
            startActivity(new Intent(PaySuccessActivity.this, LoginActivity.class));
            finish();
            return;
        }
        mid = user.getMid();

        // init has to run before getPaySuccessMsg because init is where codes is read from the
        // intent.
        init();

        getPaySuccessMsg();

    }

    private void init() {

        title.setText("支付成功");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setClass(PaySuccessActivity.this,MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task, so
                // going home does not stack a second copy.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PaySuccessActivity.this.startActivity(intent1);
                finish();
            }
        });

            toorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent();
                        intent2.setClass(PaySuccessActivity.this,MyOrder1Activity.class);
                        startActivity(intent2);
                        finish();
                    }
                });

                    //获取type值
                       Intent intent = getIntent();
                       type = intent.getStringExtra("type");

                            String wx = intent.getStringExtra("wx");
                            codes = intent.getStringExtra("code");

                             // The constant is compared with equals, so a missing "wx" extra
                             // (null) keeps the code from the "code" extra; a WeChat payment
                             // instead takes the static GoPayActivity.ordercode.
                             if ("微信支付".equals(wx)){

                                 codes = GoPayActivity.ordercode;

                              }
                                        getinfo();

    }
    // 根据订单号查签详情
    private void getinfo(){
        // GET by order code; a ret 1 reply carries an OrderInfo with payment and delivery fields.
        RequestParams params = new RequestParams("http://api.shop.example/?api/getorderinfobyordercode/API_KEY_PLACEHOLDER/11/");
        params.addParameter("ordercode",codes);
        x.http().get(params, new Callback.CommonCallback<OrderInfoRet>() {
            @Override
            public void onSuccess(OrderInfoRet result) {
                if (result ==null){
                    ToastUtil.showToast("网络异常，请稍后再试",PaySuccessActivity.this);
                }else {
                    // ret 0 shows the server's message and leaves the detail fields as they were
                    // in the layout.
                    if (result.getRet() ==0){
                        ToastUtil.showToast(result.getMsg(),PaySuccessActivity.this);
                    }else if (result.getRet() ==1){
                        OrderInfo info = result.getOrderinfo();
                        // The product name is fixed text rather than coming from the order.
                        pro_name.setText("酒");
                        tvcodes.setText(codes);
                        pay_time.setText(DateUtils.timedate(info.getPaytime()));
                        // Pay types 1, 2 and 3 map to Alipay, WeChat and bank card; any other
                        // value leaves pay_type unchanged.
                        if (info.getPaytype() ==1){
                            pay_type.setText("支付宝");
                        }else if (info.getPaytype() ==2){
                            pay_type.setText("微信");
                        }else if (info.getPaytype() ==3){
                            pay_type.setText("银行卡支付");
                        }
                        re_name.setText(info.getReceive_name()+" "+info.getReceive_mobile());
                        // Province, city, district and street are joined with no separators.
                        address.setText(info.getProvincename()+info.getCityname() +info.getCountryname() +info.getAddress());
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



    //  支付后广告弹窗
    private void getPaySuccessMsg(){
        RequestParams params = new RequestParams("http://api.shop.example/?api/getpaysuccessmsg/API_KEY_PLACEHOLDER/11/");
        params.addParameter("ordercode",codes);
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<OrderInfoRet>() {
            @Override
            public void onSuccess(OrderInfoRet result) {
                // Checking null first keeps getRet from being called on a missing result; any
                // reply other than ret 1 shows no advert.
                if (result != null && result.getRet() ==1){
                    initPhotoOptions2(result.getPic());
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

    private void initPhotoOptions2(String imgurl) {
        // The root is null because the view is placed in a PopupWindow rather than in this
        // activity's layout.
        view2 = LayoutInflater.from(this).inflate(R.layout.popup_advert,null);
        ImageView img = (ImageView)view2.findViewById(R.id.img);
        ImageView close = (ImageView)view2.findViewById(R.id.close);
        // The close button hides the overlay view and then dismisses the popup.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay_success_view.setVisibility(View.GONE);
                popupWindow2.dismiss();
            }
        });
        imageLoader = ImageLoadWrap.getImageLoader(getApplicationContext());
        // The image is cached on disk only, decoded as RGB_565 and downsampled by powers of two to
        // keep memory use low.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader.displayImage(imgurl, img, options);

        showpopup();
    }

    private void showpopup() {
        // pay_success_view stays visible for as long as the popup is shown and is hidden again
        // when it is dismissed.
        pay_success_view.setVisibility(View.VISIBLE);
        if (popupWindow2 == null){
            popupWindow2 = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow2.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow2.setClippingEnabled(true);
            popupWindow2.setFocusable(true);
            // The transparent background lets touches outside close the popup without drawing a
            // backdrop of its own.
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            popupWindow2.setBackgroundDrawable(cdw);
            popupWindow2.setOutsideTouchable(true);// 设置点击外部可以退出
            popupWindow2.update();
            // Hiding pay_success_view here covers every way the popup can close, including outside
            // touches, not just the close button.
            popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow2.dismiss();
                    pay_success_view.setVisibility(View.GONE);

                }
            });

        }


        // textView7 only supplies the window to attach to; Gravity.CENTER with zero offsets
        // centers the popup in that window.
        popupWindow2.showAtLocation(textView7, Gravity.CENTER, 0, 0);
    }


}

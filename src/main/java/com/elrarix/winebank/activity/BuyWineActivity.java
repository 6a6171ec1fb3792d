/*
 * Collects a bulk wine purchase request and sends it to the server for the logged-in user. init
 * sets the title and back button and reads the member id. If nobody is logged in, it closes the
 * screen. sub reads each field trimmed and stops at the first empty required one with a prompt. It
 * then sends every field plus the member id as GET parameters, and closes the screen only when the
 * server answers ret 1.
 */
package com.elrarix.winebank.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_buy_wine)
public class BuyWineActivity extends BaseActivity {
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.et_name)
    private EditText etname;
    @ViewInject(R.id.et_brand)
    private EditText etbrand;
    @ViewInject(R.id.et_du)
    private EditText etdu;
    @ViewInject(R.id.et_pro)
    private EditText etpro;
    @ViewInject(R.id.et_price)
    private EditText etprice;
    @ViewInject(R.id.et_remark)
    private EditText etremark;
    @ViewInject(R.id.et_cname)
    private EditText etcname;
    @ViewInject(R.id.et_mobile)
    private EditText etmobile;
    @ViewInject(R.id.et_area)
    private EditText etarea;

    @ViewInject(R.id.et_num)
    private EditText etnum;
    /**
     * Set in init and sent as "mid" with the purchase request.
     */
    private int mid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("大量批酒");
        Myapplication myapplication = (Myapplication) getApplication();
        User user = myapplication.getLoginUser();
        // With no login user the screen closes, and the return keeps getMid from being called on
        // null.
        if (user == null) {
            ToastUtil.showToast("请登录",this);
            finish();
            return;
        }
        mid = user.getMid();
    }


    @Event(value = R.id.ok,type = View.OnClickListener.class)
    private void sub(View view) {
        // Required fields are checked in form order: name, brand, quantity, contact, mobile, area.
        // Only the first empty one is reported.
        String p_name = etname.getText().toString().trim();
        if (p_name.equals("")||p_name.equals(null)) {
            ToastUtil.showToast("请填写商品名称",this);
            return;
        }
        String brand = etbrand.getText().toString().trim();
        if (brand.equals("")||brand.equals(null)) {
            ToastUtil.showToast("请填写商品品牌",this);
            return;
        }
        String num = etnum.getText().toString().trim();
        if (num.equals("")||num.equals(null)) {
            ToastUtil.showToast("请填写商品数量",this);
            return;
        }

        // Degree, aroma type and price are optional and are sent even when empty.
        String degree = etdu.getText().toString().trim();//酒酌度
        String property = etpro.getText().toString().trim();//香型
        String price = etprice.getText().toString().trim();//价格

        String contacts = etcname.getText().toString().trim();
        if (contacts.equals("")||contacts.equals(null)) {
            ToastUtil.showToast("请填写联系人",this);
            return;
        }
        String mobile = etmobile.getText().toString().trim();
        if (mobile.equals("")||mobile.equals(null)) {
            ToastUtil.showToast("请填写手机号码",this);
            return;
        }
        String contactAddr = etarea.getText().toString().trim();
        if (contactAddr.equals("")||contactAddr.equals(null)) {
            ToastUtil.showToast("请填写所在地区",this);
            return;
        }
        // Remark is read straight from its field below, so it is optional as well.
        RequestParams requestParams = new RequestParams("http://api.shop.example/?api/userwantbuy/API_TOKEN/11/");
        requestParams.addParameter("name",p_name);
        requestParams.addParameter("brand",brand);
        requestParams.addParameter("price",price);
        requestParams.addParameter("degree",degree);
        requestParams.addParameter("quantity",num);
        requestParams.addParameter("property",property);
        requestParams.addParameter("contact",contacts);
        requestParams.addParameter("mobile",mobile);
        requestParams.addParameter("area",contactAddr);
        requestParams.addParameter("remark",etremark.getText().toString().trim());
        requestParams.addParameter("mid",mid);
        // Every value travels as a query parameter of a GET request.
        x.http().get(requestParams, new Callback.CommonCallback<Result>() {

            @Override
            public void onSuccess(Result result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试",BuyWineActivity.this);
                }else {
                    // The server's message is shown for success and failure alike. Only ret 1
                    // closes the form, so other codes keep the entered values for correction.
                    ToastUtil.showToast(result.getMsg(),BuyWineActivity.this);
                    if (result.getRet() == 1) {
                       finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error keeps the screen open with its input intact.
                ToastUtil.showToast("网络连接失败，请稍后再试",BuyWineActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

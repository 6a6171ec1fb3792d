/*
 * Collects a logged-in user's offer to supply goods and sends it to the server. init sets the
 * title and back button, and it closes the screen with a toast if nobody is logged in. Otherwise
 * it keeps the user's mid for the request. On submit, sub checks the required fields in a fixed
 * order, sends every field as a GET query, and closes the screen only when the server reports
 * success.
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

/**
 * 我要供货
 */
@ContentView(R.layout.activity_sell_wine)
public class SellWineActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.et_name)
    private EditText etname;
    @ViewInject(R.id.et_brand)
    private EditText etbrand;
    @ViewInject(R.id.et_price)
    private EditText etprice;
    @ViewInject(R.id.et_du)
    private EditText etdu;
    @ViewInject(R.id.et_num)
    private EditText etnum;
    @ViewInject(R.id.et_pro)
    private EditText etpro;
    @ViewInject(R.id.et_cname)
    private EditText etcname;
    @ViewInject(R.id.et_mobile)
    private EditText etmobile;
    @ViewInject(R.id.et_area)
    private EditText etarea;
    @ViewInject(R.id.et_remark)
    private EditText etremark;

    /**
     * The logged-in user's id, sent with each submission. It is set only when a user exists, since
     * init returns before this point otherwise.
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
        title.setText("我要供货");
        User user = ((Myapplication)getApplication()).getLoginUser();
        // With no logged-in user the screen toasts and finishes, and the return skips reading mid.
        if(user==null){
            ToastUtil.showToast("请登录",this);
            finish();
            return;
        }
        mid = user.getMid();
    }

    @Event(type = View.OnClickListener.class,value = R.id.b_sub)
    private void sub(View view){
        // Fields are trimmed, so input made only of spaces counts as empty. Required fields are
        // checked in screen order (name, brand, quantity, contact, mobile, area). Only the first
        // missing one is reported, and nothing is sent.
        String name = etname.getText().toString().trim();
        if(name.equals("") || name.equals(null)){
            ToastUtil.showToast("请填写商品名称",this);
            return;
        }
        String brand = etbrand.getText().toString().trim();
        if(brand.equals("") || brand.equals(null)){
            ToastUtil.showToast("请填写商品品牌",this);
            return;
        }
        String num = etnum.getText().toString().trim();
        if(num.equals("") || num.equals(null)){
            ToastUtil.showToast("请填写商品数量",this);
            return;
        }
        // Degree, property and price are optional and may be sent as empty strings.
        String du = etdu.getText().toString().trim();
        String pro = etpro.getText().toString().trim();
        String price = etprice.getText().toString().trim();
        String cname = etcname.getText().toString().trim();
        if(cname.equals("") || cname.equals(null)){
            ToastUtil.showToast("请填写联系人",this);
            return;
        }
        String mobile = etmobile.getText().toString().trim();
        if(mobile.equals("") || mobile.equals(null)){
            ToastUtil.showToast("请填写手机号码",this);
            return;
        }
        String area = etarea.getText().toString().trim();
        if(area.equals("") || area.equals(null)){
            ToastUtil.showToast("请填写所在地区",this);
            return;
        }


        // Every field goes as a query parameter on a GET request. The field names on the left are
        // the keys the server reads.
        RequestParams params = new RequestParams("http://shop.example/?api/userwantsell/YOUR_API_KEY/11/");
        params.addParameter("name",name);
        params.addParameter("brand",brand);
        params.addParameter("price",price);
        params.addParameter("degree",du);
        params.addParameter("quantity",num);
        params.addParameter("property",pro);
        params.addParameter("contact",cname);
        params.addParameter("mobile",mobile);
        params.addParameter("area",area);
        params.addParameter("remark",etremark.getText().toString().trim());
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SellWineActivity.this);
                }else{
                    // The server's message is shown whatever the code. Only code 1 closes the
                    // form; any other code keeps the input so the user can correct it.
                    ToastUtil.showToast(result.getMsg(),SellWineActivity.this);
                    if(result.getRet()==1){
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures get the same toast as an unparseable response.
                ToastUtil.showToast("网络连接失败，请稍后再试",SellWineActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



}

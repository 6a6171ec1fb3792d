/*
 * Shows the service-provider agreement fetched from the server and lets the user go on to the
 * application form. On load, getdeal requests the text, and a ret of 1 renders the about and apply
 * fields as HTML into two text views. The go button opens Agency2Activity and closes this screen.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.ret.DealRet;
import com.elrarix.winebank.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agency)
public class AgencyActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.gogo)
    private ImageView go;
    @ViewInject(R.id.about)
    private TextView about;
    @ViewInject(R.id.deal)
    private TextView deal;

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
        title.setText("成为服务商");
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(AgencyActivity.this,Agency2Activity.class);
                startActivity(intent);
                // Finishing here means back from the form skips this agreement page.
                finish();
            }
        });
        getdeal();

    }

    /**
     * A null reply shows a connection-failure toast and a ret of 0 shows the server's message;
     * errors and cancellation show nothing.
     */
    private void getdeal() {
        RequestParams params=new RequestParams("http://shop.example/?api/getagentagreement/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<DealRet>() {
            @Override
            public void onSuccess(DealRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",AgencyActivity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),AgencyActivity.this);
                }else if(result.getRet()==1){
                   // Html.fromHtml turns the markup into styled text, so tags in the reply are
                   // rendered rather than shown literally.
                   about.setText(Html.fromHtml(result.getAbout()));
                    deal.setText(Html.fromHtml(result.getApply()));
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

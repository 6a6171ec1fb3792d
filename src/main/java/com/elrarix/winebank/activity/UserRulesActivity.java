/*
 * Shows three rule texts behind three tabs, fetching each one from the server by a type number and
 * rendering the HTML it returns in a scrollable TextView. Tab 1 maps to type 5, tab 2 to type 6
 * and tab 3 to type 7, and tab 1 is selected on open. Choosing a tab calls clear, which resets all
 * labels to the normal color and hides all indicator views, then highlights the chosen tab and
 * requests its text. One progress dialog is shared by all requests: it is shown when a request
 * starts and dismissed when it finishes.
 */
package com.elrarix.winebank.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.bean.ret.NumsRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_rules)
public class UserRulesActivity extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.user_rules_text1)
    private TextView user_rules_text1;
    @ViewInject(R.id.user_rules_text2)
    private TextView user_rules_text2;
    @ViewInject(R.id.user_rules_text3)
    private TextView user_rules_text3;
    @ViewInject(R.id.user_rules_view1)
    private View user_rules_view1;
    @ViewInject(R.id.user_rules_view2)
    private View user_rules_view2;
    @ViewInject(R.id.user_rules_view3)
    private View user_rules_view3;
    @ViewInject(R.id.user_rules_content)
    private TextView user_rules_content;
    private MyProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("酒宝使用规则");
        dialog = MyProgressDialog.createDialog(this);
        // Touching outside does not close the dialog, so it stays up until the request's callback
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        clear();
        user_rules_text1.setTextColor(getResources().getColor(R.color.red));
        user_rules_view1.setVisibility(View.VISIBLE);
        getAgrementByType(5);
    }
    /**
     * xUtils routes clicks on these four view ids to this private method; each tab case repeats
     * the steps of onCreate for its own type.
     */
    @Event({R.id.a_back,R.id.user_rules_text1,R.id.user_rules_text2,R.id.user_rules_text3})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.user_rules_text1:
                clear();
                user_rules_text1.setTextColor(getResources().getColor(R.color.red));
                user_rules_view1.setVisibility(View.VISIBLE);
                getAgrementByType(5);
                break;
            case R.id.user_rules_text2:
                clear();
                user_rules_text2.setTextColor(getResources().getColor(R.color.red));
                user_rules_view2.setVisibility(View.VISIBLE);
                getAgrementByType(6);
                break;
            case R.id.user_rules_text3:
                clear();
                user_rules_text3.setTextColor(getResources().getColor(R.color.red));
                user_rules_view3.setVisibility(View.VISIBLE);
                getAgrementByType(7);
                break;
        }
    }
    /**
     * Posts "type" to the server. When ret is 1 the returned HTML replaces the shown content; on a
     * null result or ret 0 a toast appears and the previous content stays.
     */
    public void getAgrementByType(int type){
        RequestParams params=new RequestParams("http://api.shop.example/?api/getAgrementByType/YOUR_API_KEY/11/");
        params.addParameter("type",type);
        dialog.setMsg("获取中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<NumsRet>() {
            @Override
            public void onSuccess(NumsRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",UserRulesActivity.this);
                }else if(result.getRet()==0){
                    //失败处理
                    ToastUtil.showToast(result.getMsg(),UserRulesActivity.this);
                }else if(result.getRet()==1){
                    //成功处理
                    Spanned charSequence;
                    String content=result.getContent();
                    // Lets the TextView scroll long rule text by itself, without a wrapping
                    // ScrollView.
                    user_rules_content.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // The fromHtml overload that takes a flags argument exists only from API 24
                    // (N); older devices use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        charSequence = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
                    }else{
                        charSequence = Html.fromHtml(content);
                    }
                    user_rules_content.setText(charSequence);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                ToastUtil.showToast("网络错误，请检查网络连接",UserRulesActivity.this);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
    /**
     * Must run before a tab is highlighted, so that only one label is red and only one indicator
     * view is visible at a time.
     */
    private void clear(){
        user_rules_text1.setTextColor(getResources().getColor(R.color.text));
        user_rules_text2.setTextColor(getResources().getColor(R.color.text));
        user_rules_text3.setTextColor(getResources().getColor(R.color.text));
        user_rules_view1.setVisibility(View.GONE);
        user_rules_view2.setVisibility(View.GONE);
        user_rules_view3.setVisibility(View.GONE);
    }
}

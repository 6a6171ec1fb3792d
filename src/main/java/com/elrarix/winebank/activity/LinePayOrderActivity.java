/*
 * Shows the confirmation screen for an offline payment order. It reads the total amount and the
 * order code from the launching Intent and displays the amount, and one xUtils event handler
 * handles every button tap. The order code is kept only so it can be forwarded to the proof-upload
 * screen. Two copy buttons put the text of the two number views on the system clipboard.
 */
package com.elrarix.winebank.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @ Description:线下支付页面
 */
@ContentView(R.layout.activity_line_pay_order)
public class LinePayOrderActivity extends BaseActivity {

    /**
     * Both are filled in onCreate from Intent extras and stay null if the caller did not supply
     * them.
     */
    private String moneyall, ordercode;//支付总金额，订单号
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    @ViewInject(R.id.a_back)
    private ImageView a_back;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.line_pay_order_text0)
    private TextView line_pay_order_text0;//支付金额
    @ViewInject(R.id.line_pay_order_text2_number)
    private TextView line_pay_order_text2_number;
    @ViewInject(R.id.line_pay_order_text3_number)
    private TextView line_pay_order_text3_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("线下支付订单已生成");
        // The back arrow is hidden, so the user leaves through the upload or home buttons or the
        // system back key; the a_back case in onClic remains wired anyway.
        a_back.setVisibility(View.GONE);
        Intent it = getIntent();
        moneyall = it.getStringExtra("moneyall");
        ordercode = it.getStringExtra("ordercode");
        // Prefixed with the yuan sign, so an extra of "128.00" shows as ￥128.00; a missing extra
        // would show as ￥null.
        line_pay_order_text0.setText("￥" + moneyall);
    }

    /**
     * One handler serves all five view ids, and xUtils binds it only to the ids listed here, so a
     * new button needs its id added to this list as well as a case below.
     */
    @Event(value = {R.id.line_pay_order_toupload, R.id.line_pay_order_toindex, R.id.line_pay_order_text2_copy, R.id.line_pay_order_text3_copy, R.id.a_back})
    private void onClic(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.line_pay_order_toupload://前去上传
                Intent it = new Intent();
                it.setClass(LinePayOrderActivity.this, UploadProofActivity.class);
                it.putExtra("ordercode", ordercode);
                startActivity(it);
                break;
            case R.id.line_pay_order_toindex://返回首页
                Intent it2 = new Intent();
                it2.setClass(LinePayOrderActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities stacked above an existing MainActivity in the
                // task, and finish then closes this screen as well.
                it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it2);
                finish();
                break;
            case R.id.line_pay_order_text2_copy://复制第一项号码
                mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever the view shows at tap time, trimmed of surrounding whitespace;
                // this class never sets that text itself.
                String copy1 = line_pay_order_text2_number.getText().toString().trim();
                mClipData = ClipData.newPlainText("Simple test", copy1);
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.line_pay_order_text3_copy://复制第二项号码
                mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String copy2 = line_pay_order_text3_number.getText().toString().trim();
                mClipData = ClipData.newPlainText("Simple test", copy2);
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

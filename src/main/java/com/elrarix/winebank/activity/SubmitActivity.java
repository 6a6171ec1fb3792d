/*
 * Drives the order checkout screen: it takes product ids, quantities and a price from the
 * launching Intent, then runs a chain of asynchronous requests. The chain fetches the default
 * address, then the product details, then the freight and payment options, then the offline
 * agreement text. The freight request runs again whenever a new address comes back through
 * onActivityResult or the cowry switch is toggled. Its answer sets flag, and submitorder checks
 * flag before posting the order. Fields such as aid, products, stringBuffer, onlinefee and
 * offlinefee carry state between these callbacks, and a successful submit opens an offline or
 * online payment screen depending on the checked radio button.
 */
package com.elrarix.winebank.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.SProductAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.Goods;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.AddressRet;
import com.elrarix.winebank.bean.ret.FreightRet;
import com.elrarix.winebank.bean.ret.ProductsRet;
import com.elrarix.winebank.bean.ret.SubmitRet;
import com.elrarix.winebank.bean.ret.UploadRet;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.elrarix.winebank.widget.NoScrollListView;
import com.necer.ndialog.NDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提交
 */

@ContentView(R.layout.activity_submit)
public class SubmitActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.consign_name)
    private TextView name;
    @ViewInject(R.id.consign_mobile)
    private TextView mobile;
    @ViewInject(R.id.detail_address)
    private TextView daddress;

    /**
     * A single progress dialog is shared by getdefaultaddress, getproductlist and content; each
     * request shows or dismisses it as the chain moves on.
     */
    private MyProgressDialog dialog;

    /**
     * Stays 0 until init reads the logged-in user; it is sent as the mid parameter on the address,
     * freight and submit requests.
     */
    private int mid = 0;
    /**
     * Address id, set first from the default address response and later from the address picker
     * result; getfreight and submitorder both send it.
     */
    private int aid;
    /**
     * pids and nums are parallel comma-separated lists read from the Intent, so entry k of one
     * belongs to entry k of the other.
     */
    private String pids = "";
    private String nums = "";
    /**
     * Replaced by the server's list in getproductlist, where each item's num is filled from nums
     * by index; submitorder builds the order from this list.
     */
    List<Goods> products = new ArrayList<>();
    /**
     * Holds the instance most recently created, assigned in onCreate.
     */
    public static SubmitActivity submitActivity;
    //线上、线下付款的总费用
    private double onlinefee;
    private double offlinefee;
    /**
     * pidCowry and aidCowry remember the last arguments given to getfreight, so toggling the cowry
     * switch can repeat the request for the same goods and address.
     */
    private String pidCowry;
    private int aidCowry;


    @ViewInject(R.id.goodlist)
    private NoScrollListView goodnoview;
    private SProductAdapter adapter;

    //邮费
    @ViewInject(R.id.freight)
    private TextView fregiht;
    /**
     * Built once in init as "pid-num,pid-num"; for example pids "3,7" and nums "2,1" give
     * "3-2,7-1". It is sent as the info parameter of every freight request.
     */
    StringBuffer stringBuffer = new StringBuffer();
    //总的费用
    private Double price;
    @ViewInject(R.id.total_price)
    private TextView total_price;

    //线下付款
    @ViewInject(R.id.line_pay)
    private TextView line_pay;
    //线上付款
    @ViewInject(R.id.online_pay)
    private TextView online_pay;

    //判断是否点击
    @ViewInject(R.id.line_pay_button)
    private RadioButton line_pay_button;
    @ViewInject(R.id.online_pay_button)
    private RadioButton online_pay_button;
    //默认
    private int flag = 0;

    //提交按钮
    @ViewInject(R.id.go_pay)
    private ImageView gopay;

    //是否开发票
    @ViewInject(R.id.invoice)
    private Switch invoice;
    //是否使用cowry
    @ViewInject(R.id.invoice1)
    private Switch invoice1;
    //订单备注
    @ViewInject(R.id.remark)
    private EditText remark;

    /**
     * Shown only while the cowry switch is on; getfreight toggles it and fills its text from the
     * response.
     */
    @ViewInject(R.id.cowryusemsg)
    private TextView cowryusemsg;
    //是否还需要显示获取消息的提示
    private boolean cowryGetMsg = true;
    //判断是线上付款还是线下付款按钮是否可以点击
    @ViewInject(R.id.line_pay_ok)
    private RelativeLayout line_pay_ok;
    @ViewInject(R.id.online_pay_ok)
    private RelativeLayout online_pay_ok;

    //协议帮助
    @ViewInject(R.id.line_pay_ok_help)
    private ImageView line_pay_ok_help;
    //弹窗时屏蔽提交按钮
    @ViewInject(R.id.submit_view)
    private View submit_view;
    //所有的组件
    @ViewInject(R.id.submit_all)
    private RelativeLayout submit_all;
    //帮助的按钮的弹窗
    private PopupWindow popupWindow;
    /**
     * Help layout, inflated again on every showPopupWindow call.
     */
    private View view;
    //弹窗中的协议的部分
    private String content = "";
    //第一次点击的时候
    private boolean first = true;
    @ViewInject(R.id.go_pay_text)
    private TextView go_pay_text;
    //订单提交中
    private boolean issub = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before init, so the static reference is set even when init closes the screen
        // early.
        submitActivity = this;
        init();
    }


    /**
     * Reads and checks the Intent extras, works out the price and the pid-num string, then starts
     * the request chain with getdefaultaddress and wires the payment, cowry and help listeners.
     * Everything after the login check needs a logged-in user.
     */
    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title.setText("提交订单");
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        //获取数据
        Intent intent = new Intent();
        Intent intentf = getIntent();
        // getCharSequenceExtra also returns extras that were stored as a String, since String is a
        // CharSequence.
        pids = intentf.getCharSequenceExtra("pids").toString();
        nums = intentf.getCharSequenceExtra("nums").toString();
        price = intentf.getDoubleExtra("price", 0);
        // type above 0 marks a single-item "buy now", where price is per unit and is multiplied by
        // the quantity below.
        final int type = intentf.getIntExtra("type", 0);

        // finish only asks the activity to close; this method keeps running after both of these
        // checks.
        if (price <= 0) {
            ToastUtil.showToast("貌似出现了一些问题~", this);
            finish();
        }
        if (pids.equals("") || nums.equals("")) {
            ToastUtil.showToast("貌似出现了一些问题~", this);
            finish();

        }
        //立即购买:单个
        if (type > 0) {
            // For example price 58.0 with nums "3" gives 174.0; nums must be a single integer
            // here, since Integer.valueOf throws on a comma list.
            price = price * Integer.valueOf(nums);
        }
        //关于获取用户的id
        User user = ((Myapplication) getApplication()).getLoginUser();
        // Without a logged-in user the screen goes to login and closes, and none of the adapter,
        // listeners or requests below are set up.
        if (user == null) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            mid = user.getMid();
            List<Goods> goodlist = new ArrayList<Goods>();
            // The adapter starts empty; getproductlist fills it once the product data arrives.
            adapter = new SProductAdapter(this, R.layout.item_submit_layout, goodlist);
            goodnoview.setAdapter(adapter);

            final String[] pidarray = pids.split(",");
            final String[] numarray = nums.split(",");
            // Mismatched list lengths close the screen before any request is sent.
            if (pidarray.length != numarray.length) {
                ToastUtil.showToast("数据有错误", this);
                finish();
                return;
            }
            //拼接 pid-num,pid-num ...
            for (int k = 0; k < pidarray.length; k++) {
                if (k == 0) {
                    stringBuffer.append(pidarray[k] + "-" + numarray[k]);
                } else {
                    stringBuffer.append("," + pidarray[k] + "-" + numarray[k]);
                }
            }


            // First link of the chain address, then products, then freight, then agreement.
            getdefaultaddress();

            //判断是否选中线上还是线下支付按钮
            //如果选中了线下支付按钮，线上支付自动取消
            line_pay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (line_pay_button.isChecked()) {
                        online_pay_button.setChecked(false);
                        total_price.setText("￥" + offlinefee);
                    }
                }
            });

            //如果选中了线上支付按钮，线下支付自动取消
            online_pay_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (online_pay_button.isChecked()) {
                        line_pay_button.setChecked(false);
                        total_price.setText("￥" + onlinefee);
                    }
                }
            });
            //是否使用cowry
            invoice1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //重新计算费用
                    getfreight(pidCowry, aidCowry);
                }
            });

            //弹窗中的协议具体的部分
            line_pay_ok_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupWindow();
                }
            });
        }
    }

    /**
     * 返回用户的地址 以及邮寄的费用
     */
    private void getdefaultaddress() {
        dialog.setMsg("加载中...");
        dialog.show();
        RequestParams params = new RequestParams("http://api.shop.example/?api/getuserdefaultaddress/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        x.http().get(params, new Callback.CommonCallback<AddressRet>() {
            @Override
            public void onSuccess(AddressRet addressRet) {
                if (addressRet == null) {
                    ToastUtil.showToast("网路连接失败，请稍后再试", SubmitActivity.this);
                    finish();
                    return;
                }
                if (addressRet.getRet() == 0) {
                    ToastUtil.showToast(addressRet.getMsg(), SubmitActivity.this);
                    finish();
                } else if (addressRet.getRet() == -1) {
                    ToastUtil.showToast("用户无收货地址，请添加", SubmitActivity.this);
                    Intent intent = new Intent();
                    intent.setClass(SubmitActivity.this, AddAddressActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                    finish();
                } else if (addressRet.getRet() == 1) {
                    //地址id
                    aid = addressRet.getDefaultaddress().getId();
                    Address address = addressRet.getDefaultaddress();
                    name.setText(address.getName());
                    mobile.setText(address.getMobile());
                    daddress.setText(address.getProname() + address.getCityname() + address.getCountryname() + address.getDetail_address());
                    // Passes the fields read from the Intent.
                    getproductlist(pids, nums);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dialog.dismiss();
                ToastUtil.showToast("请检查网络连接", SubmitActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    //运费合计
    private double totalfreight;

    /**
     * The pids argument carries the pid-num info string (stringBuffer), not the plain id list. The
     * method stores both arguments for the cowry switch, sends ifcowry from the switch, and
     * handles ret 1, 2 and 3 by setting flag and the fee views or by showing a dialog. Its
     * onFinished always calls content(), so the agreement text is fetched again after every
     * freight request, successful or not.
     */
    private void getfreight(String pids, int aid) {
        pidCowry = pids;
        aidCowry = aid;
        RequestParams params = new RequestParams("http://api.shop.example/?api/calculatefreight/YOUR_API_KEY/11/");
        if (invoice1.isChecked()) {
            params.addParameter("ifcowry", 1);
            cowryusemsg.setVisibility(View.VISIBLE);
        } else {
            params.addParameter("ifcowry", 0);
            cowryusemsg.setVisibility(View.GONE);
        }
        params.addParameter("mid", mid);
        params.addParameter("info", pids);
        params.addParameter("aid", aid);
        x.http().post(params, new Callback.CommonCallback<FreightRet>() {
            @Override
            public void onSuccess(FreightRet freightRet) {
                if (freightRet == null) {
                    ToastUtil.showToast("网路连接失败，请稍后再试", SubmitActivity.this);
                    finish();
                    return;
                }
                // The method is not left after ret 0, but the later checks compare ret with 1, 3
                // and 2, so none of them runs.
                if (freightRet.getRet() == 0) {
                    ToastUtil.showToast(freightRet.getMsg(), SubmitActivity.this);
                    finish();
                }
                if (freightRet.getRet() == 1) {
                    //获取运费
                    totalfreight = Double.parseDouble(freightRet.getTotalfreight());
                    //线下支付可用，并且线上支付可用
                    if (freightRet.getIfcanoffline() == 1 && freightRet.getIscanonline() == 1) {
                        offlinefee = freightRet.getOfflinefee();
                        onlinefee = freightRet.getOnlinefee();
                        //线下
                        line_pay_ok.setVisibility(View.VISIBLE);
                        line_pay.setText("￥" + freightRet.getOfflinefee());
                        total_price.setText("￥" + freightRet.getOfflinefee());
                        cowryusemsg.setText(freightRet.getCowryUseMsg());
                        //在线
                        online_pay_ok.setVisibility(View.VISIBLE);
                        online_pay.setText("￥" + freightRet.getOnlinefee());
                        //默认使用线下付款
                        if(first)
                        {
                            first = false;
                            line_pay_button.setChecked(true);
                            online_pay_button.setChecked(false);
                        }
                    }
                    //如果仅仅线下支付可用
                    else if (freightRet.getIfcanoffline() == 1) {
                        //线下支付可用
                        line_pay_ok.setVisibility(View.VISIBLE);
                        //默认使用线下付款
                        line_pay_button.setChecked(true);
                        offlinefee = freightRet.getOfflinefee();
                        cowryusemsg.setText(freightRet.getCowryUseMsg());
                        line_pay.setText("￥" + freightRet.getOfflinefee());
                        total_price.setText("￥" + freightRet.getOfflinefee());
                        //线上支付不可用
                        online_pay_ok.setVisibility(View.GONE);

                    }
                    //如果仅仅线上支付可用，
                    else if (freightRet.getIscanonline() == 1) {
                        online_pay_ok.setVisibility(View.VISIBLE);
                        //默认使用线上付款
                        online_pay_button.setChecked(true);
                        onlinefee = freightRet.getOnlinefee();
                        cowryusemsg.setText(freightRet.getCowryUseMsg());
                        online_pay.setText("￥" + freightRet.getOnlinefee());
                        total_price.setText("￥" + freightRet.getOnlinefee());
                        //线下不可用
                        line_pay_ok.setVisibility(View.GONE);
                    }

                    //提示只显示一次
                    if (cowryGetMsg) {
                        cowryGetMsg = false;
                        if (freightRet.getCowryGetMsg().getRet() == 1) {
                            NDialog dialog = new NDialog(SubmitActivity.this);
                            dialog.setTitle("提示")
                                    .setTitleColor(Color.parseColor("#363636"))
                                    .setTitleCenter(true)
                                    .setTitleSize(20)
                                    .setMessage(freightRet.getCowryGetMsg().getMsg())
                                    .setMessageSize(16)
                                    .setMessageCenter(true)
                                    .setMessageColor(Color.parseColor("#363636"))
                                    .setPositiveButtonText("我知道了")
                                    .setPositiveTextColor(Color.parseColor("#ff0000"))
                                    .setButtonCenter(true)
                                    .setButtonSize(15)
                                    .setNegativeButtonText("")
                                    .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                        @Override
                                        public void onClick(int which) {
                                        }
                                    }).create(100).show();
                        }
                    }
                    //用户正确选择了地址
                    flag = 1;
                    //获取费用
                    fregiht.setText("￥" + freightRet.getTotalfreight());
                }

                else if (freightRet.getRet() == 3) {
                    //库存不足,请重新下单
                    flag = 3;
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < freightRet.getErrorarr().size(); i++) {
                        stringBuffer.append("\n" + freightRet.getErrorarr().get(i).getName());
                    }
                    NDialog dialog = new NDialog(SubmitActivity.this);
                    dialog.setTitle("您所进货的酒品存在无法发货至您所在地：")
                            .setTitleColor(Color.parseColor("#363636"))
                            .setTitleCenter(true)
                            .setTitleSize(13)
                            .setMessage(stringBuffer.toString() +
                                    "\n　\n请您重新提交订单或者重新选择地址\n")
                            .setMessageSize(13)
                            .setMessageCenter(true)
                            .setMessageColor(Color.parseColor("#363636"))
                            .setPositiveButtonText("我知道了")
                            .setPositiveTextColor(Color.parseColor("#ff0000"))
                            .setButtonCenter(true)
                            .setButtonSize(15)
                            .setNegativeButtonText("")
                            .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                @Override
                                public void onClick(int which) {
                                }
                            }).create(100).show();
                }

                else if (freightRet.getRet() == 2) {
                    flag = 0;

                    AlertDialog.Builder builder = new AlertDialog.Builder(SubmitActivity.this);
                    TextView title = new TextView(SubmitActivity.this);
                    title.setText(freightRet.getMsg());
                    title.setTextSize(16);
                    title.setTextColor(Color.parseColor("#363636"));
                    builder.setCustomTitle(title);
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < freightRet.getErrorarr().size(); i++) {
                        stringBuffer.append("\n" + freightRet.getErrorarr().get(i).getName());
                    }
                    builder.setMessage(stringBuffer.toString() + "\n　\n请重新选择地址或重新提交订单\n");

                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, chaining the agreement request onto every
                // freight request.
                content();
            }
        });

    }

    /**
     * GETs product details for the comma-separated ids. It pairs product i with numarray[i], so it
     * relies on the server returning the products in pids order. If the server returns more
     * products than there are quantities, numarray[i] throws. On ret 1 it refills the adapter and
     * requests freight with the stored pid-num string and aid.
     */
    private void getproductlist(String pids, String nums) {
        //商品相应的数目
        final String[] numarray = nums.split(",");

        RequestParams params = new RequestParams("http://api.shop.example/?api/getmoreprobyids/YOUR_API_KEY/11/");
        params.addParameter("ids", pids);
        x.http().get(params, new Callback.CommonCallback<ProductsRet>() {
            @Override
            public void onSuccess(ProductsRet productsRet) {
                if (productsRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
                    return;
                }
                if (productsRet.getRet() == 0) {
                    ToastUtil.showToast(productsRet.getMsg(), SubmitActivity.this);
                } else if (productsRet.getRet() == 1) {
                    // Overwrites the field that submitorder later reads.
                    products = productsRet.getProductList();
                    //将购买的数目赋值给这个
                    for (int i = 0; i < products.size(); i++) {
                        products.get(i).setNum(Integer.valueOf(numarray[i]));
                    }

                    //填充数据
                    adapter.clear();
                    adapter.addAll(products);
                    adapter.notifyDataSetChanged();
                    // Uses the field pid-num string built in init and the aid set by the address
                    // response.
                    getfreight(stringBuffer.toString(), aid);

                } else if (productsRet.getRet() == -1) {
                    ToastUtil.showToast("没有产品数据", SubmitActivity.this);
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            // Closes the loading dialog opened by getdefaultaddress, on success as well as
            // failure.
            @Override
            public void onFinished() {
                //关闭dialog
                dialog.dismiss();
            }
        });
    }

    /**
     * 去地址列表选择
     *
     * @param v
     */
    @Event(value = R.id.ga, type = View.OnClickListener.class)
    private void goaddress(View v) {
        // Results come back through onActivityResult, which updates the address views and re-runs
        // freight.
        Intent intent = new Intent();
        intent.setClass(SubmitActivity.this, AddressActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 1);
    }

    /**
     * Checks run in order: a payment way must be checked, flag must not be 0 or 3, products must
     * be non-empty, and no submit may be in flight. The order is then posted as a JSON array, for
     * example [{"pid":3,"num":2},{"pid":7,"num":1}], with is_invoice sent only when the invoice
     * switch is on and isoffline only when offline is checked.
     */
    @Event(value = R.id.go_pay, type = View.OnClickListener.class)
    private void submitorder(View v) throws JSONException {
        if (!line_pay_button.isChecked() && !online_pay_button.isChecked()) {
            ToastUtil.showToast("请选择支付方式", this);
        } else if (flag == 0) {
            ToastUtil.showToast("该地址某些产品无法送达，请重新选择地址", this);
        } else if (flag == 3) {
            ToastUtil.showToast("某些产品库存不足，请重新下单", this);
        } else {
            if (products.size() <= 0) {
                ToastUtil.showToast("无产品数据", this);
            } else if (!issub) {
                issub = true;
                //备注
                final String rem = remark.getText().toString().trim();
                // Copies each product's pid and quantity into Sim holders, which feed the JSON
                // array below.
                List<Sim> list = new ArrayList<Sim>();
                for (int i = 0; i < products.size(); i++) {
                    Sim sim = new Sim();
                    sim.setPid(products.get(i).getPid());
                    sim.setNum(products.get(i).getNum());
                    list.add(sim);
                }

                //总的字符串
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (int i = 0; i < list.size(); i++) {

                    JSONObject tmpObj = new JSONObject();
                    tmpObj.put("pid", list.get(i).getPid());
                    tmpObj.put("num", list.get(i).getNum());
                    jsonArray.put(tmpObj);
                }
                // Serialized once and sent as the pros parameter.
                final String pros = jsonArray.toString();
                RequestParams params = new RequestParams("http://api.shop.example/?api/submitOrder/YOUR_API_KEY/11/");
                if (invoice.isChecked()) {
                    //发票
                    params.addParameter("is_invoice", 1);
                }
                params.addParameter("pros", pros);
                params.addParameter("mid", mid);
                params.addParameter("addressid", aid);
                params.addParameter("remark", rem);
                if (invoice1.isChecked()) {
                    //使用cowry
                    params.addParameter("ifcowry", 1);
                } else {
                    //不使用cowry
                    params.addParameter("ifcowry", 0);
                }

                if (line_pay_button.isChecked()) {
                    //线下支付
                    params.addParameter("isoffline", 1);
                }
                x.http().post(params, new Callback.CommonCallback<SubmitRet>() {
                    @Override
                    public void onSuccess(SubmitRet submitRet) {
                        if (submitRet == null) {
                            ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
                        } else if (submitRet.getRet() == 0) {
                            ToastUtil.showToast(submitRet.getMsg(), SubmitActivity.this);
                        } else if (submitRet.getRet() == 1) {
                            String fee = submitRet.getTotal_fee();
                            String code = submitRet.getOrder_no();
                            // Offline orders go to LinePayOrderActivity and close this screen;
                            // online orders open GoPayActivity without finishing, so the user can
                            // come back here.
                            if (line_pay_button.isChecked()) {
                                Intent intent = new Intent();
                                intent.setClass(SubmitActivity.this, LinePayOrderActivity.class);
                                intent.putExtra("ordercode", code);
                                intent.putExtra("moneyall", fee);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SubmitActivity.this, GoPayActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("fee", fee);
                                startActivity(intent);
                            }
                        } else if (submitRet.getRet() == 2) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SubmitActivity.this);
                            TextView title = new TextView(SubmitActivity.this);
                            title.setText(submitRet.getMsg());
                            title.setTextSize(16);
                            title.setTextColor(Color.parseColor("#363636"));
                            builder.setCustomTitle(title);
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < submitRet.getErrorarr().size(); i++) {
                                stringBuffer.append("\n" + submitRet.getErrorarr().get(i).getName());
                            }
                            builder.setMessage(stringBuffer.toString() + "\n");
                            builder.setCancelable(false);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            builder.show();
                        } else if (submitRet.getRet() == 3) {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < submitRet.getErrorarr().size(); i++) {
                                stringBuffer.append("\n" + submitRet.getErrorarr().get(i).getName());
                            }
                            NDialog dialog = new NDialog(SubmitActivity.this);
                            dialog.setTitle("您所进货的酒品存在无法发货至您所在地：")
                                    .setTitleColor(Color.parseColor("#363636"))
                                    .setTitleCenter(true)
                                    .setTitleSize(13)
                                    .setMessage(stringBuffer.toString() +
                                            "\n　\n请您重新提交订单或者重新选择地址\n")
                                    .setMessageSize(13)
                                    .setMessageCenter(true)
                                    .setMessageColor(Color.parseColor("#363636"))
                                    .setPositiveButtonText("我知道了")
                                    .setPositiveTextColor(Color.parseColor("#ff0000"))
                                    .setButtonCenter(true)
                                    .setButtonSize(15)
                                    .setNegativeButtonText("")
                                    .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                        @Override
                                        public void onClick(int which) {
                                        }
                                    }).create(100).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after success, error or cancel, so a failed submit can
                        // be tried again.
                        issub = false;
                    }
                });

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 (the address picker) is handled. An id of 0 shows a toast, but the
        // views are still updated and freight is still requested with that aid.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    //返回地址的信息 aid
                    String sname = data.getStringExtra("name");
                    String smobile = data.getStringExtra("mobile");
                    String saddress = data.getStringExtra("detail");
                    aid = data.getIntExtra("id", 0);
                    if (aid == 0) {
                        ToastUtil.showToast("参数错误", this);
                    }
                    name.setText(sname);
                    mobile.setText(smobile);
                    daddress.setText(saddress);
                    //获取价格;
                    getfreight(stringBuffer.toString(), aid);
                }

        }
    }

    /**
     * Plain pid and quantity holder, used in submitorder only to build the JSON order list.
     */
    public class Sim implements Serializable {
        public int pid;
        public int num;

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    /**
     * 使用帮助
     */
    private void showPopupWindow() {
        //需要屏蔽掉提交按钮
        submit_view.setVisibility(View.VISIBLE);
        view = LayoutInflater.from(this).inflate(R.layout.help, null);
        //取消 确定按钮
        TextView line_pay_help_ok = (TextView) view.findViewById(R.id.line_pay_help_ok);
        //帮助内容
        TextView line_pay_help_content = (TextView) view.findViewById(R.id.line_pay_help_content);
        // Lets long agreement text scroll inside its TextView.
        line_pay_help_content.setMovementMethod(ScrollingMovementMethod.getInstance());


        //使得文本中的换行能够替换为html中的换行
        Spanned charSequence;
        // API 24 and above use the flag-taking overload; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //24 版本
            charSequence = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //类似于换行符这样的可以起作用
            charSequence = Html.fromHtml(content);
        }

        line_pay_help_content.setText(charSequence);

        //确定事件
        line_pay_help_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                popupWindow.dismiss();
                // Setting this to null makes the next showPopupWindow create a window around the
                // fresh view instead of reusing the old one.
                popupWindow = null;
                //让提交按钮显示出来
                submit_view.setVisibility(View.GONE);
            }
        });
        // A window left from an earlier call, closed by an outside touch and so not nulled, is
        // reused here and still shows that earlier view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //动画
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            //控制window弹出窗口不能到达屏幕上下的顶端
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            // 设置弹出窗体的背景
            popupWindow.setBackgroundDrawable(cdw);
            // 设置点击弹出窗体外部可关闭
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            //设置点击窗口外边窗口消失
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    //设置提交按钮取消屏蔽
                    submit_view.setVisibility(View.GONE);
                }
            });
        }
        // Centered over the whole screen layout, with the cover keeping the submit button from
        // being pressed.
        popupWindow.showAtLocation(submit_all, Gravity.CENTER, 0, 0);
    }

    /**
     * POSTs for the offline payment agreement and stores it in content when ret is 1; other
     * answers show a toast and leave the previous text in place. It shows the shared progress
     * dialog and dismisses it in onFinished.
     */
    private void content() {
        RequestParams params = new RequestParams("http://api.shop.example/?api/getofflineagreement/YOUR_API_KEY/11/");
        dialog.setMsg("获取中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet uploadRet) {
                if (uploadRet == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", SubmitActivity.this);
                } else if (uploadRet.getRet() == 1) {
                    content = uploadRet.getContent();
                } else {
                    ToastUtil.showToast(uploadRet.getMsg(), SubmitActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dialog.dismiss();
                ToastUtil.showToast("请检查网络连接", SubmitActivity.this);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }
}

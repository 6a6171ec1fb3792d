/*
 * Shows the logged-in user's saved addresses as a list they can manage, without returning a chosen
 * address to a caller. init checks for a logged-in user, builds an AddressAdapter bound to that
 * user's mid and calls getaddress, which fills the adapter from an HTTP GET. It runs once from
 * onCreate and again from onActivityResult whenever AddAddressActivity, started with request code
 * 1, returns. Unlike AddressActivity, no address-click listener is set.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.AddressAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.AddressListRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address2)
public class AddressActivity2 extends BaseActivity {

    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.addresslistview)
    private ListView listView;
    @ViewInject(R.id.handle)
    private TextView handle;
    private AddressAdapter addressAdapter;
    private int type=0;
    /**
     * Holds the logged-in user's mid; it is set in init but not read again in this class.
     */
    private int mid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is loaded here once; later reloads come only from onActivityResult or the
        // adapter's XX listener.
        init();
    }

    private void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setText("我的地址");
        handle.setText("添加");
        // This listener is set before the login check, so the button is wired even when init goes
        // on to redirect to LoginActivity.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(AddressActivity2.this,AddAddressActivity.class);
                intent.putExtra("from",3);
                startActivityForResult(intent,1);
            }
        });
        // Without a logged-in user this opens LoginActivity and finishes, so the adapter and
        // request are never set up.
        final User user=((Myapplication)getApplication()).getLoginUser();

        if(user==null){//如果没有登陆
            Intent intent=new Intent();
            intent.setClass(AddressActivity2.this,LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        mid=user.getMid();
        type=getIntent().getIntExtra("type",0);
        List<Address> list=new ArrayList<>();
        addressAdapter=new AddressAdapter(this,R.layout.item_address_layout,list,user.getMid(),type);
        listView.setAdapter(addressAdapter);
        getaddress(user.getMid());
        // After an XX click in the adapter, the rows are cleared and fetched again for the same
        // mid.
        addressAdapter.setOnXXClickListener(new AddressAdapter.XXListener() {
            @Override
            public void onXXClick() {
                addressAdapter.clear();
                getaddress(user.getMid());
            }
        });
    }

    /**
     * Sends tmid as the "mid" query parameter and parses the reply into an AddressListRet.
     */
    private void getaddress(int tmid) {
        RequestParams requestParams= new RequestParams("http://shop.example/?api/getuseraddress/API_KEY_PLACEHOLDER/11/");
        requestParams.addParameter("mid",tmid);
        x.http().get(requestParams, new Callback.CommonCallback<AddressListRet>() {
            @Override
            public void onSuccess(AddressListRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",AddressActivity2.this);
                    return;
                }
                // ret 0 shows the server's message; ret 1 swaps in the returned addresses; other
                // values leave the list unchanged.
                if (result.getRet()==0){
                    ToastUtil.showToast(result.getMsg(),AddressActivity2.this);
                }else if(result.getRet()==1){
                    addressAdapter.clear();
                    addressAdapter.addAll(result.getAddress());
                    addressAdapter.notifyDataSetChanged();
                }
            }

            // Failures and cancellation show nothing, so the previous rows stay on screen.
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
     * Request code 1 is AddAddressActivity, started from the "添加" button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // Re-running init replaces the adapter and fetches again whatever the resultCode
                // is, so a cancelled add also reloads the list.
                init();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

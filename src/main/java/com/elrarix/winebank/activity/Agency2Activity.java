/*
 * Lets a logged-in member apply as a service provider by entering a name and mobile number and
 * picking a province, city and county from three cascading lists. The province list is fetched
 * once at start-up. Choosing a province fetches its cities, and choosing a city fetches its
 * counties, with each reply replacing the rows of the matching adapter. The selected ids and names
 * live in fields shared by the click listeners, and a new choice at a higher level resets the
 * lower levels to 0 and null. Submitting sends the three ids with the name, mobile and member id,
 * and a ret of 1 opens SubmitSuccessActivity.
 */
package com.elrarix.winebank.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.AreaAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Address;
import com.elrarix.winebank.bean.Area;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.User;
import com.elrarix.winebank.bean.ret.CityRet;
import com.elrarix.winebank.bean.ret.CountryRet;
import com.elrarix.winebank.bean.ret.ProvinceRet;
import com.elrarix.winebank.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agency2)
public class Agency2Activity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;
    /**
     * Overlay shown together with the picker; tapping it hides both without changing any
     * selection.
     */
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    /**
     * Holds the three lists; it is visible only while the picker is open.
     */
    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;
    /**
     * Shows the chosen area as text; tapping it opens the picker through show.
     */
    @ViewInject(R.id.et_area)
    private TextView et_area;

    private AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
    /**
     * Ids of the current selections. A value of 0 means nothing is chosen at that level, and that
     * blocks submission.
     */
    private int provinceId,cityId,countyId;
    /**
     * Names of the current selections, used only to build the label in et_area; each is null while
     * its level is unselected.
     */
    private String province,city,county;
    private Address address;
    /**
     * Member id of the logged-in user, sent with the application.
     */
    private int mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Without a logged-in user there is no member id to send, so the screen shows a login
        // toast and closes. The return stops the listeners and the province request from being set
        // up.
        User user=((Myapplication)getApplication()).getLoginUser();
        if(user==null){
            ToastUtil.showToast("请登录",this);
            finish();
            return;
        }
        mid=user.getMid();
        handle.setText("提交");
        title.setText("成为服务商");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three ids must be positive. They start at 0 and are set back to 0 when a
                // higher level changes, so changing the province after a full pick means choosing
                // a city and county again before submitting.
                if(provinceId>0&&cityId>0&&countyId>0){
                   try {
                       Address address = new Address();
                       address.setMid(mid);
                       // Ids, not names, are sent, turned into strings to fit the Address setters.
                       address.setProvince(String.valueOf(provinceId));
                       address.setCity(String.valueOf(cityId));
                       address.setCountry(String.valueOf(countyId));
                       address.setMid(mid);
                       address.setName(et_name.getText().toString().trim());
                       address.setMobile(et_mobile.getText().toString().trim());
                       wanttobeagent(address);
                   }catch (Exception e){
                       // Any exception while building the request is shown as its toString text in
                       // a toast.
                       ToastUtil.showToast(String.valueOf(e),Agency2Activity.this);
                   }
                }else{
                    ToastUtil.showToast("请选择地址",Agency2Activity.this);
                }

            }
        });
        // Each adapter starts empty and is filled by the matching network reply.
        List<Area> provinces=new ArrayList<>();
        List<Area> citys=new ArrayList<>();
        List<Area> countrys=new ArrayList<>();
        provinceAdapter=new AreaAdapter(this,R.layout.listitem_options_layout,provinces);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter=new AreaAdapter(this,R.layout.listitem_options_layout,citys);
        cityList.setAdapter(cityAdapter);
        countyAdapter=new AreaAdapter(this,R.layout.listitem_options_layout,countrys);
        countyList.setAdapter(countyAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area= (Area) parent.getAdapter().getItem(position);
                // Tapping the province that is already selected does nothing, so no city request
                // is repeated and the lower choices are kept.
                if(area.getId()!=provinceId){
                    // resetData is called before the tapped Area is flagged as selected, and then
                    // the list is redrawn.
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();
                    // The city request is asynchronous, so the city list keeps its old rows until
                    // the reply replaces them, while the county list is emptied at once below.
                    getcity(area.getId());
                    province=area.getName();
                    provinceId=area.getId();
                    city=null;
                    county=null;
                    // Resetting the lower ids makes the submit check fail until a new city and
                    // county are chosen.
                    cityId=0;
                    countyId=0;
                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area= (Area) parent.getAdapter().getItem(position);
                if(cityId!=area.getId()){
                    cityAdapter.resetData();
                    area.setSelected(true);
                    cityAdapter.notifyDataSetChanged();
                    // Counties for the new city arrive asynchronously and replace the county list
                    // when the reply has ret 1.
                    getcountry(area.getId());
                    city=area.getName();
                    cityId=area.getId();
                    county=null;
                    countyId=0;
                }
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Area area= (Area) parent.getAdapter().getItem(position);
                if(countyId!=area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    countyId=area.getId();
                    county=area.getName();
                    // Builds the label by adding each level's name unless it equals the name of
                    // the level above. For example, province X, city X and county Y give XY, while
                    // X, Z and Y give XZY. The picker closes only when the province, city and
                    // county names are all non-null.
                    String area_shows="";
                    if(province!=null){
                        area_shows+=province;
                        if(city!=null){
                            if(!city.equals(province)){
                                area_shows+=city;
                            }
                            if(county!=null){
                                if(!county.equals(city)){
                                   area_shows+=county;
                                }
                                et_area.setText(area_shows);
                                cover.setVisibility(View.GONE);
                                linear_area.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_area.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // Only the province list is loaded at start; the other two lists load on demand.
        getprovince();

    }

    @Event(value = R.id.et_area,type = View.OnClickListener.class)
    private void show(View v){
        // Hides any open soft keyboard before the overlay and picker are shown.
        InputMethodManager imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        cover.setVisibility(View.VISIBLE);
        linear_area.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the application as a GET request whose query carries the name, mobile, the three ids
     * and the member id. The mid parameter comes from the field, which holds the same value that
     * was set on the Address.
     */
    private void wanttobeagent(Address address) {
        RequestParams params=new RequestParams("http://shop.example/?api/wanttobeagent/YOUR_API_KEY/11/");
        params.addParameter("name",address.getName());
        params.addParameter("mobile",address.getMobile());
        params.addParameter("province",address.getProvince());
        params.addParameter("city",address.getCity());
        params.addParameter("country",address.getCountry());
        params.addParameter("mid",mid);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
               // A null parsed result is reported as a connection failure.
               if(result==null){
                   ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                   return;
               }
               // A ret of 0 shows the server's message. A ret of 1 opens the success screen and
               // finishes this one, so back does not return to the form. Other values show
               // nothing.
               if(result.getRet()==0){
                   ToastUtil.showToast(result.getMsg(),Agency2Activity.this);
               }else if(result.getRet()==1){
                   ToastUtil.showToast("提交成功",Agency2Activity.this);
                   Intent intent=new Intent();
                   intent.setClass(Agency2Activity.this,SubmitSuccessActivity.class);
                   startActivity(intent);
                   finish();
               }
            }

            // Errors and cancellation show no message, and the form stays open.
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

    /**
     * Loads every province. A ret of 1 replaces the rows of the province adapter with the reply's
     * list, while a null reply or a ret of 0 shows a connection-failure toast.
     */
    private void getprovince() {
        RequestParams params=new RequestParams("http://shop.example/?api/getprovince/YOUR_API_KEY/11/");
        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                }else if(result.getRet()==1){
                    provinceAdapter.clear();
                    provinceAdapter.addAll(result.getProvince());
                    provinceAdapter.notifyDataSetChanged();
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

    /**
     * Loads the cities of the given province id; on ret 1 the rows of the city adapter are
     * replaced.
     */
    private void getcity(int id){
        RequestParams params=new RequestParams("http://shop.example/?api/getcitybyprovince/YOUR_API_KEY/11/");
        params.addParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                }else if(result.getRet()==1){
                    cityAdapter.clear();
                    cityAdapter.addAll(result.getCitys());
                    cityAdapter.notifyDataSetChanged();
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
    /**
     * Loads the counties of the given city id; on ret 1 the rows of the county adapter are
     * replaced.
     */
    private void getcountry(int id){
        RequestParams params=new RequestParams("http://shop.example/?api/getcountrybycity/YOUR_API_KEY/11/");
        params.addParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                    return;
                }
                if(result.getRet()==0){
                    ToastUtil.showToast("网络连接失败，请稍后再试",Agency2Activity.this);
                }else if(result.getRet()==1){
                    countyAdapter.clear();
                    countyAdapter.addAll(result.getCountry());
                    countyAdapter.notifyDataSetChanged();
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

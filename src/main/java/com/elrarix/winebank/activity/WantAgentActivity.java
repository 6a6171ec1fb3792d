/*
 * Lets a user apply to become an agent for the item passed in as the "pid" intent extra. The user
 * enters a mobile number, picks a region from three cascading lists (province, city, county) and
 * may add notes, then the application is posted. onCreate takes the member id from the logged-in
 * user, and init binds one AreaAdapter to each list and loads the provinces. Picking a province
 * loads its cities, and picking a city loads its counties. Picking a county closes the picker and
 * asks the server whether that county is open; et_area is filled only when the server replies with
 * ret 1, and submitting requires et_area to be non-empty.
 */
package com.elrarix.winebank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.adapter.AreaAdapter;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Area;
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

/**
 * 我要代理
 */
@ContentView(R.layout.activity_want_agent)
public class WantAgentActivity extends BaseActivity {

    /**
     * Member id sent with every request; it is 0 when no user is logged in.
     */
    private int mid;
    /**
     * Read from the "pid" intent extra; it is null if the caller did not supply that extra.
     */
    private String pid;

    @ViewInject(R.id.a_title)
    private TextView title;

    @ViewInject(R.id.et_area)
    private TextView et_area;

    @ViewInject(R.id.fenxiao_list_area)
    private LinearLayout linear_area;

    //----- 地址相关-----//
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;

    @ViewInject(R.id.fenxiao_list_province)
    private ListView provinceList;
    @ViewInject(R.id.fenxiao_list_city)
    private ListView cityList;
    @ViewInject(R.id.fenxiao_list_county)
    private ListView countyList;

    /**
     * Server ids of the current choice at each level, where 0 means nothing is chosen; the click
     * handlers compare against these so that tapping the item already chosen does nothing.
     */
    private int provinceId;
    private int cityId;
    private int countyId;

    /**
     * Names of the chosen areas; jdlifApply joins them into the text shown in et_area once the
     * server accepts the county.
     */
    private String province;
    private String city;
    private String county;

    @ViewInject(R.id.cover)
    private View cover;


    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;

    @ViewInject(R.id.et_detail)
    private EditText et_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我要代理");
        pid = getIntent().getStringExtra("pid");
        User user = ((Myapplication) getApplication()).getLoginUser();
        if (user == null) {
            mid = 0;
        } else {
            mid = user.getMid();
        }
        init();
    }

    private void init() {
        //-----设置地址选择
        //---初始化列表---//
        List<Area> provinces = new ArrayList<>();
        List<Area> citys = new ArrayList<>();
        List<Area> countrys = new ArrayList<>();
        // All three lists start empty and are refilled in place (clear, then addAll) by
        // getprovince, getcity and getcountry.
        provinceAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, provinces);
        provinceList.setAdapter(provinceAdapter);
        cityAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, citys);
        cityList.setAdapter(cityAdapter);
        countyAdapter = new AreaAdapter(this, R.layout.listitem_options_layout, countrys);
        countyList.setAdapter(countyAdapter);
        //---设置点击事件---//
        //省级
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Tapping the province that is already chosen returns early, so its cities are not
                // requested again.
                if (area.getId() != provinceId) {
                    provinceAdapter.resetData();
                    area.setSelected(true);
                    provinceAdapter.notifyDataSetChanged();
                    // getcity is asynchronous, so the clears below run before its reply; the reply
                    // then fills the freshly emptied city list.
                    getcity(area.getId());//获取城市信息
                    province = area.getName();
                    provinceId = area.getId();
                    // City and county belonged to the old province, so their names and ids are
                    // reset, and et_area is cleared so an earlier checked region cannot be
                    // submitted with the new ids.
                    city = null;
                    county = null;
                    cityId = 0;
                    countyId = 0;
                    et_area.setText("");
                    cityAdapter.clear();
                    cityAdapter.notifyDataSetChanged();
                    countyAdapter.clear();
                    countyAdapter.notifyDataSetChanged();
                }
            }
        });
        //市级
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                // Same rule one level down: a new city resets only the county choice, and
                // getcountry's reply replaces the county list.
                if (cityId != area.getId()) {
                    cityAdapter.resetData();
                    area.setSelected(true);
                    cityAdapter.notifyDataSetChanged();
                    getcountry(area.getId());//获取区县信息
                    city = area.getName();
                    cityId = area.getId();
                    county = null;
                    countyId = 0;
                    et_area.setText("");
                }
            }
        });
        //区县
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Area area = (Area) parent.getAdapter().getItem(position);
                if (countyId != area.getId()) {
                    countyAdapter.resetData();
                    area.setSelected(true);
                    countyAdapter.notifyDataSetChanged();
                    countyId = area.getId();
                    county = area.getName();
                    String s = "";
                    // The region check runs only when province and city names are already set; the
                    // picker and cover are hidden before jdlifApply is called.
                    if (province != null) {
                        s += province;
                        if (city != null) {
                            if (!city.equals(province)) {
                                s += city;
                            }
                            if (county != null) {
                                if (!county.equals(city)) {
                                    s += county;
                                }
                                cover.setVisibility(View.GONE);
                                linear_area.setVisibility(View.GONE);
                                jdlifApply();

                            }
                        }
                    }
                }
            }
        });
        //黑色无点击背景
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_area.setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
            }
        });
        // Provinces are fetched once, when the screen opens; cities and counties are fetched on
        // demand.
        getprovince();
    }


    // event ------------------------------------------------------------------
    @Event({R.id.a_back, R.id.sure,R.id.area_rel})
    private void onClick(View v) {
        // Bound through the xUtils @Event annotation to the back button, the submit button and the
        // region row.
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.sure:
                jdlApplyForWine();
                break;
            case R.id.area_rel:
                // Shows the picker over a dimmed cover and hides the soft keyboard so it does not
                // sit over the lists.
                cover.setVisibility(View.VISIBLE);
                linear_area.setVisibility(View.VISIBLE);
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }


    /**
     * 申请代理
     */
    private void jdlApplyForWine() {
        // Checks run in order and stop at the first failure, each with its own toast: empty
        // mobile, wrong length, no region.
        String mobile = et_mobile.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastUtil.showToast("请填写手机号", this);
            return;
        }

        // Only the length is checked: a 10-character entry is rejected, and any 11 characters
        // pass.
        if (mobile.length() != 11) {
            ToastUtil.showToast("请填写11位手机号码", this);
            return;
        }
        // et_area holds text only after jdlifApply got ret 1 for the current county, so a
        // non-empty value means the region was accepted.
        String area = et_area.getText().toString().trim();
        if ("".equals(area)) {
            ToastUtil.showToast("请选择地区", this);
            return;
        }
        String detail = et_detail.getText().toString().trim();

        RequestParams params = new RequestParams("http://app-server.example/?api/jdlApplyForWine/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("pid", pid);
        params.addParameter("mobile", mobile);
        // Ids are sent, not names; the county id goes under the key "country".
        params.addParameter("province", provinceId);
        params.addParameter("city", cityId);
        params.addParameter("country", countyId);
        params.addParameter("comments", detail);

        // The reply is parsed as ProvinceRet, but only its ret and msg are read.
        x.http().post(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                    return;
                }
                // ret 0 shows the server's own message. ret 1 opens AgentSuccessActivity and
                // closes this screen. Any other value does nothing.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), WantAgentActivity.this);

                } else if (result.getRet() == 1) {
                    Intent i = new Intent(WantAgentActivity.this, AgentSuccessActivity.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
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
     * 检查代理区域
     */
    private void jdlifApply() {
        // Posts mid, pid and the chosen county id to ask whether this county can be applied for.
        RequestParams params = new RequestParams("http://app-server.example/?api/jdlifApply/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("pid", pid);
        params.addParameter("country", countyId);
        x.http().post(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                    return;
                }
                // ret 0 shows the server's reason and clears et_area, which blocks submission. ret
                // 1 writes the plain concatenation of the three names, e.g. "A" + "B" + "C" gives
                // "ABC". A network error leaves et_area empty without any toast.
                if (result.getRet() == 0) {
                    ToastUtil.showToast(result.getMsg(), WantAgentActivity.this);
                    et_area.setText("");
                } else if (result.getRet() == 1) {
                    et_area.setText(province + city + county);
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
    // private --------------------------------------------------------------------

    /**
     * 获取省
     */
    private void getprovince() {
        // GET with no parameters; on ret 1 the province list is replaced with the returned areas.
        RequestParams params = new RequestParams("http://app-server.example/?api/getprovince/YOUR_API_KEY/11/");

        x.http().get(params, new Callback.CommonCallback<ProvinceRet>() {
            @Override
            public void onSuccess(ProvinceRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                } else if (result.getRet() == 1) {
                    provinceAdapter.clear();
                    provinceAdapter.addAll(result.getProvince());
                    provinceAdapter.notifyDataSetChanged();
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

    /**
     * 获取城市
     */
    private void getcity(int id) {
        // Called with the chosen province id, sent as "id"; on ret 1 the city list is replaced.
        RequestParams params = new RequestParams("http://app-server.example/?api/getcitybyprovince/YOUR_API_KEY/11/");
        params.addParameter("id", id);

        x.http().get(params, new Callback.CommonCallback<CityRet>() {
            @Override
            public void onSuccess(CityRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);

                } else if (result.getRet() == 1) {
                    cityAdapter.clear();
                    cityAdapter.addAll(result.getCitys());
                    cityAdapter.notifyDataSetChanged();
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

    /**
     * 获取区县
     */
    private void getcountry(int id) {
        // Called with the chosen city id, sent as "id"; on ret 1 the county list is replaced with
        // result.getCountry().
        RequestParams params = new RequestParams("http://app-server.example/?api/getcountrybycity/YOUR_API_KEY/11/");
        params.addParameter("id", id);

        x.http().get(params, new Callback.CommonCallback<CountryRet>() {
            @Override
            public void onSuccess(CountryRet result) {
                if (result == null) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                    return;
                }
                if (result.getRet() == 0) {
                    ToastUtil.showToast("网络连接失败，请稍后再试", WantAgentActivity.this);
                } else if (result.getRet() == 1) {
                    countyAdapter.clear();
                    countyAdapter.addAll(result.getCountry());
                    countyAdapter.notifyDataSetChanged();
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
}

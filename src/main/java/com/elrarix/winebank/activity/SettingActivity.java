/*
 * Settings screen that shows the installed version name and handles five tappable rows. These are
 * logout, changing the password, checking for updates, clearing the cache and an about row. Logout
 * wipes the login held by the application object and the userinfo preferences, then returns to
 * MainActivity. The update check fetches the latest version from the server, compares it with the
 * installed version name read in init, and offers to open the download address in another app when
 * the server's version is newer.
 */
package com.elrarix.winebank.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.ret.UpdateRet;
import com.elrarix.winebank.util.DataCleanManager;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.util.VersionName;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.version_name)
    private TextView version_name;
    /**
     * The "userinfo" preferences, opened in init and emptied on logout.
     */
    private SharedPreferences preferences;
    /**
     * Installed version name, compared with the server's version during the update check.
     */
    private String versionname = new String();
    /**
     * Download address from the update response, kept so the dialog's update button can read it
     * later.
     */
    private String versionurl ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        title.setText("设置");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Reads versionName from the package's own info. If lookup fails, the label is left as
            // it is and versionname keeps its initial value.
            versionname = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            version_name.setText(versionname);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(type = View.OnClickListener.class,value = {R.id.logout,R.id.about_rel,R.id.change_rel,
        R.id.version_rel,R.id.clear_rel})
    private void dosome(View v){
        switch (v.getId()){
            case R.id.logout:
                logout();
                break;
            case R.id.change_rel:
                Intent intent = new Intent();
                intent.setClass(this,ChangePswActivity.class);
                startActivity(intent);
                break;
            case R.id.version_rel:
                checkupdate();
                break;
            case R.id.clear_rel:
                // The success toast is shown right after this call returns, without checking any
                // result.
                DataCleanManager.cleanInternalCache(this);
                ToastUtil.showToast("清除缓存成功",this);
                break;

        }
    }

    private void logout(){
        Myapplication myApplication = (Myapplication)getApplication();
        // The user is cleared from memory and from storage, so that neither still holds a login.
        myApplication.setUser(null);
        myApplication.setUserInfo(null);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in the userinfo preferences, not just the login ones. commit
        // writes to disk synchronously before the screen moves on.
        editor.clear();
        editor.commit();
        Intent intent = new Intent();
        intent.setClass(this,MainActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps the started MainActivity out of the back stack once the
        // user leaves it. The "type" extra of 1 is passed for MainActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("type",1);
        startActivity(intent);
        finish();
    }

    private void checkupdate(){
        RequestParams params = new RequestParams("http://shop.example/?api/androidupdate/YOUR_API_KEY/11/");
        x.http().get(params,new Callback.CommonCallback<UpdateRet>() {


            @Override
            public void onSuccess(UpdateRet result) {
                if(result==null){
                    ToastUtil.showToast("网络连接失败，请稍后再试",SettingActivity.this);
                }else if(result.getRet()==0){
                    // A ret of 0 is reported to the user as a network failure, the same as a null
                    // response.
                    ToastUtil.showToast("网络连接失败，请稍后再试",SettingActivity.this);
                }else if(result.getRet()==1){
                    String version = result.getVersion();
                    // A positive result from VersionName.compare opens the update dialog. Any
                    // other result shows the already-up-to-date toast.
                    int i = VersionName.compare(version, versionname);
                    if(i>0){
                        versionurl = result.getVersion_url();
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setMessage("有新版本可用,是否更新？");
                        builder.setTitle("提示");
                        // The dialog cannot be dismissed by back or an outside tap, so the user
                        // has to pick update or cancel.
                        builder.setCancelable(false);
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW on the download address hands it to whichever
                                // installed app handles that address, such as a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(versionurl));
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        ToastUtil.showToast("已是最新版本",SettingActivity.this);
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
}

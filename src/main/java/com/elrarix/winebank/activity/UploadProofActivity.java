/*
 * Lets a logged-in user attach a photo as proof of an offline payment for an order, then submit it
 * with a remark. The user opens a bottom popup and picks camera or album, and any missing runtime
 * permission is requested first. onActivityResult then resolves a file path, and a worker thread
 * decodes a downsampled, rotated bitmap into detailBitmap. The worker posts message 1 to handler,
 * which calls savePic on the main thread to upload it as multipart; the returned file URL is kept
 * in url. goSubmit needs that url, posts it with mid, ordercode and the remark, and on success
 * opens UploadSuccessActivity.
 */
package com.elrarix.winebank.activity;

import android.Manifest;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.UploadRet;
import com.elrarix.winebank.util.ImageDispose;
import com.elrarix.winebank.util.PathConvert;
import com.elrarix.winebank.util.ToastUtil;
import com.elrarix.winebank.widget.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_upload_proof)
public class UploadProofActivity extends BaseActivity {
    //相机权限请求码
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    @ViewInject(R.id.upload_proof_style)
    private RelativeLayout upload_proof_style;
    @ViewInject(R.id.upload_proof_image)
    private ImageView upload_proof_image;
    @ViewInject(R.id.upload_proof_all)
    private LinearLayout upload_proof_all;
    //备注
    @ViewInject(R.id.upload_proof_beizhu)
    private EditText upload_proof_beizhu;
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.a_title)
    private TextView a_title;
    @ViewInject(R.id.handle)
    private TextView handle;


    @ViewInject(R.id.Reminder2)
    private TextView Reminder2;

    //进入界面接收的参数
    private String ordercode;
    private String totalprice;

    //存的user值
    private UserInfo userInfo;
    /**
     * Id of the logged-in user, sent as "mid" with both the image upload and the submit; stays 0
     * only when no user is found, in which case the activity finishes.
     */
    private int mid = 0;

    // 相机的弹窗
    private View view;
    private PopupWindow popupWindow;

    /**
     * Single progress dialog shared by image processing, image upload and submit; its message is
     * reset before each show.
     */
    private MyProgressDialog dialog;

    /**
     * Request codes passed to startActivityForResult and routed by onActivityResult.
     */
    private static final int PIC_FROM_LOCAL = 1; // 相册获取图片
    private static final int PIC_FROM_CAMERA = 2; // 照相获取图片
    //相册权限请求码
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;

    //图片地址
    private String realpath;
    /**
     * Current downsampled proof image; recycled before a new pick and shown in upload_proof_image
     * only after its upload succeeds.
     */
    private Bitmap detailBitmap;

    //联网返回的地址
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_title.setText("上传证明");
        handle.setText("提交");
        Intent intent = getIntent();
        ordercode = intent.getStringExtra("ordercode");
        totalprice = intent.getStringExtra("totalprice");
        // The markup colours the size limit and format names red when rendered by Html.fromHtml.
        Reminder2.setText(Html.fromHtml("2.线下支付证明大小要小于<font color='#F93737'>5M</font>，支持图片格式：<font color='#F93737'>JPG</font>、<font color='#F93737'>JPGE</font>、<font color='#F93737'>PNG</font>；"));
        dialog = MyProgressDialog.createDialog(this);
        // Taps outside the dialog do not close it, so it stays up until the worker or network
        // callback dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        //获取user登录信息
        Myapplication myApplication = (Myapplication) getApplication();
        userInfo = myApplication.getUserInfo();
        // Without a logged-in user the screen closes at once and the popup and cover listener are
        // never set up.
        if (userInfo == null) {
            finish();
        } else {
            mid = userInfo.getId();
            initPhotoOptions();
            // The cover is only made visible by showPopupWindow, so popupWindow already exists
            // when this listener runs.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    cover.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Both the padding area and the preview image open the chooser, so an uploaded proof can be
     * replaced by picking again.
     */
    @Event({R.id.a_back, R.id.handle, R.id.submit_qual_padd, R.id.upload_proof_image})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_back:
                finish();
                break;
            case R.id.submit_qual_padd:
                showPopupWindow();
                break;
            case R.id.upload_proof_image:
                showPopupWindow();
                break;
            case R.id.handle:
                goSubmit();
                break;
        }
    }

    //点击提交后执行的操作
    private void goSubmit() {
        //判断如果没有上传证明
        if (url == null || "".equals(url)) {
            ToastUtil.showToast("请上传线下支付证明照片", this);
            return;
        }
        // The trimmed remark is sent as the paycode parameter.
        String beizhu = upload_proof_beizhu.getText().toString().trim();
        RequestParams params = new RequestParams("http://app.example/?api/updateofflinecr/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("ordercode", ordercode);
        params.addParameter("pic", url);
        params.addParameter("paycode", beizhu);
        dialog.setMsg("正在提交...");
        dialog.show();
        // onFinished dismisses the dialog whether the request succeeded or failed.
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet result) {
                // A ret of 1 means the submit was accepted; this screen finishes so Back from the
                // success screen does not return to it.
                if (result.getRet() == 1) {
                    Intent intent = new Intent(UploadProofActivity.this, UploadSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //弹出窗口
    private void showPopupWindow() {
        // The cover is shown on every call, before the popup appears, and is hidden again by the
        // dismiss listener.
        cover.setVisibility(View.VISIBLE);
        // The window is built on the first call only; later calls reuse it and just show it again.
        if (popupWindow == null) {
            // 创建PopupWindow对象
            popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);

            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable cdw = new ColorDrawable(0x00000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            popupWindow.setBackgroundDrawable(cdw);
            // 设置SelectPicPopupWindow弹出窗体外部可点击
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Every dismissal path (outside tap, Back, or a chooser button) ends here and hides
            // the cover.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });

        }
        // 设置SelectPicPopupWindow弹出窗体的显示位置
        popupWindow.showAtLocation(upload_proof_all, Gravity.BOTTOM, 0, 0);
    }

    //弹窗规划
    private void initPhotoOptions() {
        // Inflated with no parent; PopupWindow later supplies the width and height.
        view = LayoutInflater.from(this).inflate(
                R.layout.popup_window_camera_options_layout, null);

        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path needs both CAMERA and storage permission, because the photo is
                // written to a file on external storage rather than returned in the Intent.
                if ((ContextCompat.checkSelfPermission(UploadProofActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(UploadProofActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture goes to a fixed file, image.jpg under winebank/cache,
                    // overwritten on every shot; the PIC_FROM_CAMERA branch of onActivityResult
                    // reads the same path.
                    File file = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache", "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                } else {
                    // The shot is taken later in onRequestPermissionsResult once the user grants
                    // the request.
                    ActivityCompat.requestPermissions(
                            UploadProofActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CAMERA);

                }
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path needs storage permission only; when it is missing the pick
                // resumes in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(UploadProofActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            UploadProofActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_ALBUM);
                } else {
                    // Any openable image from a content provider may be returned; onActivityResult
                    // turns its Uri into a file path.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, PIC_FROM_LOCAL);
                    popupWindow.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //上传图片
    private void savePic(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

        RequestParams params = new RequestParams("http://app.example/?api/uploadimage/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("no_water_mark", 1);
        params.addBodyParameter("photo", inputStream, "image/jpeg", "bbb.jpg");
        params.setMultipart(true);
        dialog.setMsg("上传图片中...");
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {
            @Override
            public void onSuccess(UploadRet result) {
                // On ret 1 the returned fileurl becomes url, which unlocks goSubmit, and the
                // placeholder block is swapped for a preview of detailBitmap.
                if (result.getRet() == 1) {
                    String pic = result.getFileurl();
                    url = pic;
                    upload_proof_style.setVisibility(View.GONE);
                    upload_proof_image.setVisibility(View.VISIBLE);
                    upload_proof_image.setImageBitmap(detailBitmap);
                    dialog.dismiss();
                } else {
                    // On failure url keeps its earlier value, so a previous successful upload can
                    // still be submitted.
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("无法上传图片，请检查网络连接");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //压缩图片
    private Bitmap getZoomBitmap(String realpath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        // The int returned here is applied by rotaingImageView after the real decode.
        int degree = ImageDispose.readPictureDegree(realpath);
        Bitmap bitmap = BitmapFactory.decodeFile(realpath, newOpts);

        // Must be cleared before the second decodeFile, otherwise that call would again return no
        // bitmap.
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //目标高和宽
        float hh = 768f;//这里设置高度为768f
        float ww = 384f;//这里设置宽度为384f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > ww && w > h) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (w / ww);
        } else if (w <= h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (h / hh);
        }
        // Clamps the ratio so small images, and ratios that truncate to 0, decode at full size.
        if (be <= 1) be = 1;
        newOpts.inSampleSize = be;

        // Returns null if the file cannot be decoded; both callers in onActivityResult check for
        // null.
        bitmap = BitmapFactory.decodeFile(realpath, newOpts);
        return ImageDispose.rotaingImageView(degree, bitmap);
    }

    //相机和相册回调
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (detailBitmap != null) {
                        savePic(detailBitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Used below KitKat: queries the DATA column for the content Uri and returns the value in its
     * first row. loadInBackground runs synchronously on the calling thread here.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String url = cursor.getString(column_index);
        cursor
                .close();
        return url;
    }

    //    相机和相册的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches first release the previous bitmap, then show the dialog and decode on a
        // worker thread, so the main thread is not blocked by the decode.
        switch (requestCode) {
            case PIC_FROM_LOCAL:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        realpath = null;
                        // The ImageView is cleared before recycling so it never draws a recycled
                        // bitmap.
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            upload_proof_image.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        Uri uri = data.getData();
                        // From KitKat on, the path is resolved by PathConvert; older systems use
                        // the MediaStore query above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 4.4及以上系统使用这个方法处理图片
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                detailBitmap = getZoomBitmap(realpath);
                                // An undecodable file stops here: the dialog closes and url keeps
                                // its previous value.
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                Message startmessage = new Message();
                                startmessage.what = 1;
                                handler.sendMessage(startmessage);
                            }
                        }).start();

                    } catch (Exception e) {
                        // Any failure while resolving the path is shown to the user as the
                        // exception's text.
                        showToast(e + "");
                    }
                }
                break;
            case PIC_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        realpath = null;
                        if (detailBitmap != null && !detailBitmap.isRecycled()) {
                            upload_proof_image.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same file the camera Intent was told to write via EXTRA_OUTPUT.
                                realpath = Environment.getExternalStorageDirectory() + "/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if (detailBitmap == null) {
                                    dialog.dismiss();
                                    return;
                                }
                                Message startmessage = new Message();
                                startmessage.what = 1;
                                handler.sendMessage(startmessage);
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(e + "");
                    }
                }
                break;
        }
    }

    //显示toast
    private void showToast(String error) {
        // The toast is centred on screen rather than shown at the default position.
        Toast toast = Toast.makeText(this, error, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 相机
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA
                ) {
            // Only the first result is checked, which is CAMERA in the order requested; when
            // granted, the shot is taken exactly as on the camera button.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment
                        .getExternalStorageDirectory() + "/winebank/cache");
                if (!file.exists()) {
                    file.mkdirs();
                }
                Uri imageUri = Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory() + "/winebank/cache",
                        "image.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        //相册
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            // When granted, the picker opens exactly as on the album button.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent,
                        PIC_FROM_LOCAL);
                popupWindow.dismiss();
            } else {
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Passed on to the superclass after both branches have run.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    //收键盘事件，点空白收起键盘
    @Override
    /**
     * 重写父类的dispatchTouchEvent
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, if an EditText has focus and the touch lands outside it, the soft
        // keyboard is hidden; the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * Returns true only when v is an EditText and the event point lies outside its on-window
     * bounds; points exactly on an edge count as outside. For a field at left 20, width 300, x =
     * 320 is not below right = 320, so it returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}

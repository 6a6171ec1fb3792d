/*
 * Shows the logged-in user's profile (avatar, nickname, mobile and email) and saves changes to the
 * avatar, nickname and email to the server. The avatar can come from the camera or from a gallery
 * pick, offered in a bottom popup. onActivityResult decodes the chosen file on a worker thread
 * into a shrunk, rotation-corrected detailBitmap, and the handler then shows it in the face view
 * on the UI thread. When the user saves with no new bitmap, updatePicUrl is called directly with
 * the current face URL. Otherwise savePic uploads the JPEG first and passes the returned file URL
 * on to updatePicUrl. One progress dialog is shared by decoding, upload and update, and the screen
 * closes once the update returns ret 1.
 */
package com.elrarix.winebank.activity;

import android.Manifest;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrarix.winebank.R;
import com.elrarix.winebank.application.Myapplication;
import com.elrarix.winebank.bean.Result;
import com.elrarix.winebank.bean.UserInfo;
import com.elrarix.winebank.bean.ret.UploadRet;
import com.elrarix.winebank.fragment.MineFragment3;
import com.elrarix.winebank.util.ImageDispose;
import com.elrarix.winebank.util.ImageLoadWrap;
import com.elrarix.winebank.util.PathConvert;
import com.elrarix.winebank.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

/**
 * init() reads these injected views straight after super.onCreate, so the views must be bound by
 * the time that call returns.
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    @ViewInject(R.id.a_back)
    private ImageView back;
    @ViewInject(R.id.a_title)
    private TextView title;
    @ViewInject(R.id.handle)
    private TextView handle;
    @ViewInject(R.id.face)
    private ImageView face;
    /**
     * Overlay that is visible only while the photo popup is showing; tapping it dismisses the
     * popup.
     */
    @ViewInject(R.id.cover)
    private View cover;
    @ViewInject(R.id.user_name)
    private EditText uname;
    @ViewInject(R.id.user_mobile)
    private TextView mobile;
    @ViewInject(R.id.user_email)
    private EditText email;
    /**
     * Anchor view passed to showAtLocation so the popup appears at the bottom of the screen.
     */
    @ViewInject(R.id.head_lin)
    private LinearLayout lin;

    /**
     * Avatar display settings: memory and disk cached, stretched to the view and drawn with
     * rounded corners; option2 has the same settings without the rounding.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions option2;
    /**
     * User record taken from the application in init; its nickname, email and face are the
     * fallbacks whenever a field is blank at save time.
     */
    private UserInfo userInfo;
    private PopupWindow popupWindow;
    /**
     * Popup content, inflated once in initPhotoOptions and wrapped in a PopupWindow lazily on the
     * first showPopupWindow call.
     */
    private View view;
    private ImageLoader imageLoader;
    /**
     * Path of the last picked or captured image; it is reset to null before each new pick and then
     * read by getZoomBitmap.
     */
    private String realpath;

    /**
     * Newly chosen avatar, which is non-null only after a successful pick; a non-null value makes
     * the save button upload it before updating the profile.
     */
    private Bitmap detailBitmap ;
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int PIC_FROM_LOCAL = 1;
    private static final int PIC_FROM_CAMERA = 2;
    /**
     * User id sent as "mid" in both the upload and the update request; it stays 0 if init finishes
     * early because no user is stored.
     */
    private int mid = 0;
    /**
     * Shared progress dialog; it cannot be dismissed by an outside touch, so only the code paths
     * below close it.
     */
    private MyProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        dialog = MyProgressDialog.createDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setText("个人信息");
        handle.setVisibility(View.VISIBLE);
        handle.setText("保存");
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save path: without a new image only the text fields change, so the existing face
                // URL is resent; with one, savePic uploads it first.
                if(detailBitmap == null){
                    String name = uname.getText().toString();
                    // A blank nickname falls back to the stored nickname, so clearing the field
                    // keeps the old value instead of sending an empty one.
                    if(name.equals("") || name.equals(null)){
                        name = userInfo.getNickname();
                    }
                    String semail = email.getText().toString();
                    if(semail.equals("") || semail.equals(null)){
                        semail = userInfo.getEmail();
                    }
                    updatePicUrl(userInfo.getFace(),name,semail);
                }else {
                    savePic(detailBitmap);
                }
            }
        });

        Myapplication myApplication = (Myapplication)getApplication();
        userInfo = myApplication.getUserInfo();
        // Without a logged-in user the screen closes and all image and popup setup is skipped.
        if(userInfo == null){
            finish();
        }else {
            mid = userInfo.getId();
        /* 获取ImageLoader对象 */
            imageLoader = ImageLoadWrap.getImageLoader(this);
        /*用户头像显示配置*/
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(200))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            option2 = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            // The cover listener dismisses popupWindow, which exists only after showPopupWindow
            // has run; this is fine because cover becomes visible only in that method.
            fillData();
            initPhotoOptions();
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    cover.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 填充数据
     */
    private void fillData (){
        // Reads the user again from the application and copies its values into the views.
        Myapplication myApplication = (Myapplication)getApplication();
        UserInfo userInfo = myApplication.getUserInfo();
        if(userInfo != null){
            if (userInfo.getFace() != null && !"".equals(userInfo.getFace())) {
                // A relative face path is prefixed with the server base address and written back
                // with setFace, so later displays and saves use the absolute URL. For example,
                // "/upload/a.jpg" becomes the base address followed by "/upload/a.jpg".
                if (!userInfo.getFace().contains("http://") && !userInfo.getFace().contains("https://")) {
                    userInfo.setFace("http://app.example" + userInfo.getFace());
                }
                imageLoader.displayImage(userInfo.getFace(), face, options);
            }
            String name = userInfo.getNickname();
            if (name == null || "".equals(name)) {
                // A missing nickname is shown as "MEMBER" plus the mobile number, for example
                // "MEMBER13800000000".
                name = "MEMBER" + userInfo.getMobile();
            }
            uname.setText(name);
            mobile.setText(userInfo.getMobile());
            email.setText(userInfo.getEmail());
        }
    }

    /**
     * xUtils binds this method as the click handler for the three ids: the card and address rows
     * open their screens, and the avatar opens the photo-source popup.
     */
    @Event(value = {R.id.card_rel,R.id.face,R.id.address_rel} , type = View.OnClickListener.class)
    private void tosome (View view){
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.card_rel:
                intent.setClass(this,CardActivity.class);
                startActivity(intent);
                break;
            case R.id.face:
                showPopupWindow();
                break;
            case R.id.address_rel:
                intent.setClass(this,AddressActivity2.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化图片弹窗
     */
    private void initPhotoOptions() {
        // Inflated with a null parent, so the popup's own MATCH_PARENT × WRAP_CONTENT size decides
        // the layout.
        view = LayoutInflater.from(this).inflate(R.layout.popup_window_camera_options_layout, null);
        TextView camera = (TextView) view.findViewById(R.id.popup_from_camera);
        TextView album = (TextView) view.findViewById(R.id.popup_from_album);
        TextView cancel = (TextView) view.findViewById(R.id.popup_cancel);

        camera.setOnClickListener(new View.OnClickListener() {//启动相机方法
            @Override
            public void onClick(View v) {
                // The camera needs both the CAMERA and the storage permission. If either is
                // missing, both are requested, and onRequestPermissionsResult launches the camera
                // after the grant.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(UserInfoActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its output into this directory, so it must exist before
                    // the capture intent is started.
                    File file = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // A fixed file name means each capture overwrites the previous one; the
                    // PIC_FROM_CAMERA branch reads back exactly this path.
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache"
                            , "image.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, PIC_FROM_CAMERA);
                    popupWindow.dismiss();
                }else {
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{
                            Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {//访问相册方法
            @Override
            public void onClick(View v) {
                // Gallery access needs only the storage permission; after a grant,
                // onRequestPermissionsResult repeats the same launch.
                if (ContextCompat.checkSelfPermission(UserInfoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(UserInfoActivity.this,new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_ALBUM);
                }else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Only JPEG content is offered by the picker.
                    intent.setType("image/jpeg");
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
    /**
     * 弹出弹窗
     */
    private void showPopupWindow() {
        // The cover is shown first; the PopupWindow is built on the first call only and reused
        // afterwards.
        cover.setVisibility(View.VISIBLE);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.PopupAnimation2);
            popupWindow.setClippingEnabled(true);
            popupWindow.setFocusable(true);
            // A background drawable together with outside-touchable lets taps outside the popup
            // dismiss it.
            ColorDrawable cdw = new ColorDrawable(00000);
            popupWindow.setBackgroundDrawable(cdw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            // Every way of dismissing the popup (cancel, a source choice or an outside tap) ends
            // here, so the cover is always hidden again.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cover.setVisibility(View.GONE);
                }
            });
        }
        popupWindow.showAtLocation(lin, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 保存图片
     */
    private void savePic(Bitmap bitmap){
        // Applies the same blank-field fallbacks as the save handler, because the values are
        // forwarded to updatePicUrl after the upload.
        String name = uname.getText().toString();
        if(name.equals("") || name.equals(null)){
            name = userInfo.getNickname();
        }
        String semail = email.getText().toString();
        if(semail.equals("") || semail.equals(null)){
            semail = userInfo.getEmail();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 100 into memory and wraps the bytes as a stream for the
        // multipart "photo" part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

        RequestParams params = new RequestParams("http://app.example/?api/uploadimage/YOUR_API_KEY/11/");
        params.addParameter("mid",mid);
        params.addParameter("no_water_mark",1);
        params.setMultipart(true);
        params.addBodyParameter("photo", inputStream, "image/jpeg", "bbb.jpg");
        dialog.setMsg("上传图片中...");
        dialog.show();
        // Final copies let the anonymous callback pass the resolved name and email on to
        // updatePicUrl.
        final String finalSemail = semail;
        final String finalName = name;
        x.http().post(params, new Callback.CommonCallback<UploadRet>() {

            @Override
            public void onSuccess(UploadRet result) {
                // ret 1 means the upload succeeded; the returned file URL then becomes the new
                // face value in the profile update.
                if (result.getRet() == 1) {
                    String pic = result.getFileurl();
                    updatePicUrl(pic, finalName,finalSemail);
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
                // Runs after onSuccess or onError, so the dialog closes even when the chained
                // update request is still running.
                dialog.dismiss();
            }
        });
    }
    /**
     * 修改头像地址
     */
    private void updatePicUrl(final String pic ,String name , String email) {
        // Sends mid, face, nickname and email as a GET request; the server message is shown in a
        // toast either way, and only ret 1 closes the screen.
        RequestParams params = new RequestParams("http://app.example/?api/userupdateinfo/YOUR_API_KEY/11/");
        params.addParameter("mid", mid);
        params.addParameter("face", pic);
        params.addParameter("nickname", name);
        params.addParameter("email", email);
        x.http().get(params, new Callback.CommonCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if(result == null){
                    showToast("数据错误");
                }else {
                    showToast(result.getMsg());
                    if(result.getRet() == 1){
                        MineFragment3.newInstance();
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
    /**
     * Decodes in two passes: the first reads only the bounds to choose inSampleSize, the second
     * decodes the shrunk bitmap. The result is then rotated by the angle that ImageDispose reads
     * from the file.
     */
    private Bitmap getZoomBitmap(String path){
        //按比例缩小并校正旋转角度
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        int degree = ImageDispose.readPictureDegree(path);
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        opts.inJustDecodeBounds = false;

        float kw = 384;//这里设置宽度
        float kh = 768;//这里设置高度
        int be = 1;
        // A landscape 3000×2000 image gives 3000/384 = 7.8, cast to 7. A portrait 1080×1920 image
        // gives 1920/768 = 2.5, cast to 2. A 300×500 image keeps 1. A square 800×800 image takes
        // the height branch, 800/768 = 1.04, giving 1.
        if (width > kw && width > height) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (width / kw);
        } else if (width <= height && height > kh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (height / kh);
        }
        // Keeps the sample size at least 1; BitmapFactory may round it down to a power of two when
        // decoding.
        if (be <= 1) be = 1;
        opts.inSampleSize = be;//设置缩放比例
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        bitmap = ImageDispose.rotaingImageView(degree,bitmap);
        return bitmap;
    }
    /**
     *通过uri获取文件的绝对路径 4.4以下
     * @param contentUri Uri
     * @return String
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Resolves a media URI to a file path by reading the DATA column of the first row;
        // loadInBackground runs synchronously on the calling thread.
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String url = cursor.getString(column_index);
        cursor.close();
        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_FROM_LOCAL://相册回传
                if (resultCode == RESULT_OK) {
                    try {
                        // The view is cleared before the old bitmap is recycled, so it never draws
                        // a recycled bitmap.
                        realpath = null;//路径清空
                        if(detailBitmap != null && !detailBitmap.isRecycled()){//如果bitmap不为空且未回收则回收
                            face.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        Uri uri = data.getData();
                        // From KitKat on, picker URIs can be document URIs, which PathConvert
                        // resolves; older versions use the MediaStore query.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            realpath = PathConvert.getImageAbsolutePath(this, uri);
                        } else {
                            realpath = getRealPathFromURI(uri);//通过Uri获取文件绝对路径
                        }
                        // The message is created here and sent from the worker thread; handler
                        // dispatches it on the UI thread, where the view may be touched.
                        final Message message = new Message();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Decoding and rotating run off the UI thread; when the result is
                                // null the dialog is closed and no message is sent.
                                detailBitmap= getZoomBitmap(realpath);
                                if(detailBitmap == null){
                                    dialog.dismiss();
                                }else {
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                }
                break;
            case PIC_FROM_CAMERA://相机回传
                if (resultCode == RESULT_OK)
                    try {
                        realpath = null;
                        if(detailBitmap != null && !detailBitmap.isRecycled()){//如果bitmap不为空且未回收则回收
                            face.setImageBitmap(null);
                            detailBitmap.recycle();
                            detailBitmap = null;
                        }
                        System.gc();
                        dialog.setMsg("处理中...");
                        dialog.show();
                        final Message message = new Message();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The path is fixed to the file named in EXTRA_OUTPUT when the
                                // camera was launched.
                                realpath = Environment.getExternalStorageDirectory() +
                                        "/winebank/cache/image.jpg";
                                detailBitmap = getZoomBitmap(realpath);
                                if(detailBitmap == null){
                                    dialog.dismiss();
                                }else {
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        showToast(String.valueOf(e));
                    }
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there; what 1 shows
     * the decoded avatar and closes the dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(detailBitmap != null){
                        face.setImageBitmap(detailBitmap);
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Short toast centred on screen, used for all server and network messages.
     */
    private void showToast(String msg){
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
    /**
     * Codes that match the requestPermissions calls in the popup handlers to the branches below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_ALBUM = 7;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After a grant, the same capture launch as in the camera click handler is run: create the
        // directory, set the output file, start the capture and close the popup.
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(Environment.getExternalStorageDirectory() + "/winebank/cache");
                if (!file.exists()) {
                    file.mkdirs();
                }

                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/winebank/cache"
                        , "image.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PIC_FROM_CAMERA);
                popupWindow.dismiss();
            } else {
                // Permission Denied
                Toast.makeText(this, "请打开权限", Toast.LENGTH_SHORT).show();
            }
        }
        // After a grant, the same JPEG picker launch as in the album click handler is run.
        if (requestCode == MY_PERMISSIONS_REQUEST_ALBUM) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                startActivityForResult(intent, PIC_FROM_LOCAL);
                popupWindow.dismiss();
            } else {
                // Permission Denied
                Toast.makeText(this, " 请打开权限", Toast.LENGTH_SHORT).show();
            }
        }

        // Passed on so the base class and fragments still see permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

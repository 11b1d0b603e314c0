/*
 * Shows the signed-in user's profile from UserSession and lets the user edit nickname, gender,
 * birth date and, when the stored profile allows it, the username, and replace the avatar by
 * gallery pick or camera, then crop, then upload. The save button hands requests to
 * UserInfoUploader, and the avatar upload posts a form on its own thread; all replies come back to
 * messageHandler tagged by what (1 basic info, 2 avatar, 3 rename), which toasts the server
 * message and, on success, writes changed fields back to the session through saveLoginInfo.
 * Activity results chain by request code: 0 (gallery) and 1 (camera) lead to cropImage, 2 (crop)
 * leads to uploadAvatar, and 3 returns from the phone-binding screen. bindViews has to run after
 * setContentView and before fillUserInfo, because fillUserInfo writes into the views it looks up.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jaldevex.install.data.LoginInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xiawaninstall.tool.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import user.UserSession;

import app.install.HttpClient2;
import app.install.UserInfoUploader;

import util.ImageEncoder;
import util.PrefsUtil;
import util.StorageUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Serves as the click listener for the phone and password rows through onClick, and as the
 * ProfileController listener registered in onCreate.
 */
public class AppUserInfoActivity extends Activity implements View.OnClickListener, ProfileController.ProfileListener {
    public TextView birthText;
    public TextView phoneText;
    public ImageView phoneArrow;
    public RelativeLayout passwordRow;
    public ProfileController profileController;
    public EditText usernameEdit;
    public EditText nicknameEdit;
    public RoundImageView avatarImage;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    /**
     * Passed to the ProfileController constructor in onCreate; no code in this class changes it
     * from 0.
     */
    public int loginMode = 0;
    /**
     * Set only by fillUserInfo from the session's rename flag; saveUserInfo sends a rename request
     * only while it is 1.
     */
    public int renameAllowed = 0; // 0重命名不可用；1重命名可用
    /**
     * Kept as a field because onRequestPermissionsResult dismisses it later; that callback expects
     * openAvatarSheet to have created it first.
     */
    public BottomSheetDialog bottomSheetDialog;

    // 消息处理
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 is the basic-info reply, 2 the avatar upload and 3 the rename; the upload
            // thread also sends what 0 with a plain error text, which no case here matches.
            switch (msg.what) {
                // 基本信息更新
                case 1:
                    String jsonBasic = msg.getData().getString("json");
                    try {
                        JSONObject json = new JSONObject(jsonBasic);
                        // This reply uses an integer status with 1 for success; the avatar reply
                        // below uses a boolean. A body that is not valid JSON or lacks either key
                        // throws and is dropped without a toast.
                        int status = json.getInt("status");
                        String showMsg = json.getString("msg");

                        Toast.makeText(AppUserInfoActivity.this, showMsg, Toast.LENGTH_LONG).show();

                        // 成功则更新本地登录数据
                        if (status == 1) {
                            // saveLoginInfo reads the edit fields as they stand when the reply
                            // arrives, not when the request was sent.
                            saveLoginInfo(1);
                        }

                    } catch (JSONException e) {
                    }
                    break;
                case 2:
                    String json1 = msg.getData().getString("json");
                    try {
                        JSONObject json = new JSONObject(json1);
                        boolean status = json.getBoolean("status");
                        String showMsg = json.getString("msg");

                        Toast.makeText(AppUserInfoActivity.this, showMsg, Toast.LENGTH_LONG).show();

                        if (status) {
                            // With what 2, saveLoginInfo takes every field from the stored
                            // session, including the avatar URL, so the stored data is saved again
                            // unchanged.
                            saveLoginInfo(2);

                            // 上传头像，需要刷新显示
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    LoginInfo loginInfo = UserSession.INSTANCE.getLoginInfo();
                                    Glide.with(AppUserInfoActivity.this)
                                            .load(loginInfo.getUserInfo().getAvatar())
                                            .apply(new RequestOptions()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .skipMemoryCache(true))
                                            .into(avatarImage);
                                }
                            }, 1000);

                        }

                    } catch (JSONException e) {
                    }
                    break;
                case 3:
                    // 改名请求
                    String rename_json = msg.getData().getString("json");
                    try {
                        JSONObject json3 = new JSONObject(rename_json);

                        int status = json3.getInt("status");
                        String showMsg = json3.getString("msg");

                        Toast.makeText(AppUserInfoActivity.this, showMsg, Toast.LENGTH_LONG).show();

                        // 成功则更新本地登录数据
                        if (status == 1) {
                            // A rename reply with status 1 stores the username typed in the edit
                            // box.
                            saveLoginInfo(3);
                        }

                    } catch (JSONException e) {
                    }
                default:
            }
        }
    };

    // 填充用户资料到界面
    public void fillUserInfo() {
        // 从本地登录数据获取用户资料
        LoginInfo loginInfo = UserSession.INSTANCE.getLoginInfo();

        // Needs a stored login: getLoginInfo() and getUserInfo() are used with no null check.
        usernameEdit.setText(loginInfo.getUserInfo().getUsername());
        nicknameEdit.setText(loginInfo.getUserInfo().getNickname());

        Glide.with(this)
                .load(loginInfo.getUserInfo().getAvatar())
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(avatarImage);

        // 设置性别
        if (loginInfo.getUserInfo().getSex() == 1) {
            maleRadio.setChecked(true);
        } else if (loginInfo.getUserInfo().getSex() == 2) {
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(false);
        }
        // 生日
        birthText.setText(loginInfo.getUserInfo().getBirth());
        // 手机号
        phoneText.setText(loginInfo.getUserInfo().getMobile());

        // 是否可以改名
        if (loginInfo.getUserInfo().getCouldRename()) {
            renameAllowed = 1;
        } else {
            renameAllowed = 0;
        }

        // 需要设置为禁止编辑
        if (renameAllowed == 0) {
            usernameEdit.setCursorVisible(false);//隐藏光标
            usernameEdit.setFocusable(false);//失去焦点
            usernameEdit.setFocusableInTouchMode(false);//失去焦点
            usernameEdit.setInputType(InputType.TYPE_NULL);//禁止输入
            usernameEdit.setTextColor(Color.GRAY);
        }
    }

    /**
     * Reads the form and sends a basic-info request (what 1), plus a rename request (what 3) when
     * renaming is allowed and the username differs from the stored one; both replies go to
     * messageHandler.
     */
    public void saveUserInfo() {
        // 从EditText获取用户资料
        String username = usernameEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        String birth = birthText.getText().toString();

        // 0 means no gender chosen, matching the stored sex values read by fillUserInfo.
        int gender = 0;
        if (maleRadio.isChecked()) {
            gender = 1;
        } else if (femaleRadio.isChecked()) {
            gender = 2;
        }

        // Prepared in both branches below with the same arguments and started at the end, so the
        // basic info is always sent, whether or not a rename is sent.
        UserInfoUploader updateUserBasicInfo = new UserInfoUploader(messageHandler);

        // 否则判断是否需要更新用户名
        if (renameAllowed == 1) {
            // 发送更新基本信息请求
            updateUserBasicInfo.prepareBasicInfo(1, UserSession.INSTANCE.getLoginInfo().getToken(), nickname, gender, birth);

            // 发送修改用户名请求
            if (!username.equals(UserSession.INSTANCE.getLoginInfo().getUserInfo().getUsername())) {
                // The comparison is an exact string match against the session, so editing "amy" to
                // "amy " counts as a change and sends a rename.
                UserInfoUploader renameRequest = new UserInfoUploader(messageHandler);
                renameRequest.prepareRename(3, UserSession.INSTANCE.getLoginInfo().getToken(), username);
                // Started before the basic-info request, and replies are handled in whatever order
                // they reach messageHandler.
                renameRequest.start();
            }
        } else {
            updateUserBasicInfo.prepareBasicInfo(1, UserSession.INSTANCE.getLoginInfo().getToken(), nickname, gender, birth);
        }

        updateUserBasicInfo.start();
    }

    /**
     * 更新本地登录数据: of the screen's fields, only those the accepted request sent are kept, the
     * username for a rename (what 3), nickname, birth and gender for the basic info (what 1).
     */
    public void saveLoginInfo(int what) {
        // 获取最新的登录信息
        LoginInfo loginInfo = UserSession.INSTANCE.getLoginInfo();

        String username = usernameEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        String birth = birthText.getText().toString();

        int sex = 0;
        if (maleRadio.isChecked()) {
            sex = 1;
        } else if (femaleRadio.isChecked()) {
            sex = 2;
        }
        // Worked cases: what 1 keeps the stored username and takes nickname, birth and sex from
        // the screen; what 3 takes only the username from the screen; what 2 takes everything from
        // the session.
        if (what != 3) {
            username = loginInfo.getUserInfo().getUsername();
        }
        if (what != 1) {
            nickname = loginInfo.getUserInfo().getNickname();
            birth = loginInfo.getUserInfo().getBirth();
            sex = loginInfo.getUserInfo().getSex();
        }

        // 更新相关数据，保存本地
        loginInfo = loginInfo.copy(
                loginInfo.getScript(),
                loginInfo.getToken(),
                loginInfo.getUserInfo().copy(
                        username,
                        nickname,
                        loginInfo.getUserInfo().getUid(),
                        loginInfo.getUserInfo().getAvatar(),
                        loginInfo.getUserInfo().getMobile(),
                        birth,
                        sex,
                        loginInfo.getUserInfo().getCouldRename()
                )
        );

        // Persists the new login through UserSession using this activity as the context, so later
        // getLoginInfo() calls, including onBackPressed, see the change.
        UserSession.INSTANCE.saveLoginInfo(this, loginInfo);
    }

    // 获取并处理图片
    public final void openAvatarSheet() {
        // 创建BottomSheetDialog
        bottomSheetDialog = new BottomSheetDialog(AppUserInfoActivity.this, R.style.BottomSheetEdit);
        // 获取布局
        StorageUtil.prepareImageDir();
        // Inflated with no parent and then given to the dialog as its content.
        View bottom_dialog_view = LayoutInflater.from(this).inflate(R.layout.popimg_dialog_layout, null);
        // 获取布局中的控件
        TextView galleryButton = bottom_dialog_view.findViewById(R.id.dialog_comment_copy);
        TextView cameraButton = bottom_dialog_view.findViewById(R.id.dialog_comment_jubao);
        TextView cancelButton = bottom_dialog_view.findViewById(R.id.dialog_comment_cancel);
        // 将布局设置给Dialog
        bottomSheetDialog.setContentView(bottom_dialog_view);
        // 获取BottomSheetBehavior
        Window window = bottomSheetDialog.getWindow();
        // design_bottom_sheet is the Material dialog's own sheet container; it is made transparent
        // so only the inflated layout's background shows.
        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottom_dialog_view.getParent());
        // measure(0, 0) passes UNSPECIFIED specs and gives the layout's natural height; using that
        // as the peek height opens the sheet fully, with every button visible.
        bottom_dialog_view.measure(0, 0);
        behavior.setPeekHeight(bottom_dialog_view.getMeasuredHeight());
        //相册按钮事件
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) AppUserInfoActivity.this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The gallery path asks for storage write permission first; request code 200 sends
                // the user's answer to onRequestPermissionsResult, which opens the picker when it
                // is granted.
                if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // resolveActivity returns null when no app handles ACTION_PICK for images, and
                    // starting the intent then would throw ActivityNotFoundException.
                    if (intent.resolveActivity(AppUserInfoActivity.this.getPackageManager()) != null) {
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(AppUserInfoActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
                    }
                }
                // The sheet closes in both branches, including while the permission dialog is
                // showing.
                bottomSheetDialog.dismiss();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera path needs both camera and storage permissions; when either is
                // missing, both are requested under code 300, and the sheet stays open until the
                // result callback dismisses it.
                if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(AppUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
                } else {
                    bottomSheetDialog.dismiss();
                    captureImage();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        // 显示Dialog
        bottomSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {

            // 如果有权限，进入相册
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                if (intent.resolveActivity(AppUserInfoActivity.this.getPackageManager()) != null) {
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(AppUserInfoActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
                }
            }
            // 拒绝权限
            else {
                bottomSheetDialog.dismiss();
            }
        } else if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bottomSheetDialog.dismiss();
                captureImage();
            } else {
                bottomSheetDialog.dismiss();
            }
        }
    }

    /**
     * 处理相册选图、拍照、裁剪和绑定手机返回的结果。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone-binding screen (3) answers 1 for a bind and 2 for an unbind, not RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 3) {
            switch (requestCode) {
                case 0:
                    // StorageUtil.getImageUri turns the picker's returned data into the image URI
                    // that is handed to the crop step.
                    Uri uri = StorageUtil.getImageUri(this, data);
                    cropImage(uri);
                    break;
                case 1:
                    // captureImage told the camera to write to this same file, and the camera's
                    // result carries no data, so the URI is rebuilt here the same way,
                    // FileProvider on N and later, before cropping.
                    File temp = new File(StorageUtil.getImageDir(), "user_head_icon.jpg");
                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // getPackageName()是获取应用的包名
                        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".xwFileProvider", temp);
                    } else {
                        photoUri = Uri.fromFile(temp);
                    }
                    cropImage(photoUri);
                    break;
                case 2:
                    // cropImage set crop.jpg as the crop output, so the cropped image is read back
                    // from that file.
                    File temp2 = new File(StorageUtil.getImageDir(), "crop.jpg");
                    Uri photoUri2 = Uri.fromFile(temp2);
                    uploadAvatar(photoUri2);
                    break;
                case 3:
                    // 1 means a phone was bound, so the profile is refilled from the session; 2
                    // means it was unbound, and the binding screen is opened again under code 3.
                    if (resultCode == 1) {
                        fillUserInfo();
                    }
                    if (resultCode == 2) {
                        Intent i = new Intent();
                        i.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
                        startActivityForResult(i, 3);
                    }
                    break;
            }
        }
    }

    /**
     * 启动系统相机
     */
    public final void captureImage() {
        Intent intent;
        Uri photoUri;
        File outPutImage = new File(StorageUtil.getImageDir(), "user_head_icon.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /**
             * 7.0 以上要通过FileProvider
             */
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 加入这一句，其他的应用才能读这个文件。
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".xwFileProvider", outPutImage);
        } else {
            /**
             * 7.0 以下直接通过本地的uri
             */
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = Uri.fromFile(outPutImage);
        }
        // EXTRA_OUTPUT makes the camera write the full-size photo to this URI instead of returning
        // a thumbnail; request code 1 routes the result to the crop step.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    public void cropImage(Uri uri) {
        File mCameraImageFile = new File(StorageUtil.getImageDir(),
                "crop.jpg");
        try {
            // Removes a crop.jpg left from an earlier attempt, so an old image is not uploaded if
            // the cropper writes nothing.
            if (mCameraImageFile.exists()) {
                mCameraImageFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri outputUri = Uri.fromFile(mCameraImageFile);
        // This crop action is handled only by apps that support it, and no resolveActivity check
        // guards the call.
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the cropper read the source URI, which may be a FileProvider URI from the
            // camera step, and write its output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio with a 150 by 150 output gives a square avatar; return-data false
        // makes the cropper write to outputUri instead of putting a bitmap in the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        // Request code 2 routes the result to uploadAvatar with the crop.jpg URI.
        startActivityForResult(intent, 2);
    }

    /**
     * 执行上传头像的方法
     */
    public void uploadAvatar(Uri uri) {
        // 不是空，进入
        if (uri != null) {
            Bitmap bitmap = null;
            try {
                // decodeStream returns null for data it cannot decode.
                bitmap = BitmapFactory.decodeStream(AppUserInfoActivity.this.getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        /*
          先通过uri实例化bitmap对象
         */
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dirpath = new File(StorageUtil.getImageDir(), "Icon");
                if (!dirpath.exists()) {
                    dirpath.mkdirs();
                }
                File file = new File(dirpath, "user_head_icon.jpg");
                // The saved path goes into preferences under "user_head_uri", and the upload step
                // below reads it back from there.
                PrefsUtil.putString("user_head_uri", file.getPath());
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 如果有文件存在，就上传
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String fileUri = PrefsUtil.getString("user_head_uri");
                File img = new File(fileUri);

                if (img.exists()) {
                    // 先将文件转换成字符串
                    Bitmap imageUpload = BitmapFactory.decodeFile(fileUri);
                    final String encodedImage = ImageEncoder.encode(imageUpload);
                    // The post runs on a new thread, because Android throws
                    // NetworkOnMainThreadException for network calls on the main thread; results
                    // go back through messageHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String tokenstr = UserSession.INSTANCE.getLoginInfo().getToken();
                            String token_en = tokenstr;
                            try {
                                token_en = URLEncoder.encode(token_en, "utf-8");
                            } catch (UnsupportedEncodingException e) {

                            }
                            // The form has four fields: the raw session token, the encoded image,
                            // and the fixed values "from" and "action".
                            NameValuePair token = new BasicNameValuePair("token", tokenstr);
                            NameValuePair img = new BasicNameValuePair("img", encodedImage);
                            NameValuePair from = new BasicNameValuePair("from", "feedearn");
                            NameValuePair action = new BasicNameValuePair("action", "avatar");

                            List<NameValuePair> parmas = new ArrayList<NameValuePair>();
                            parmas.add(token);
                            parmas.add(img);
                            parmas.add(from);
                            parmas.add(action);

                            try {
                                HttpEntity requestHttpEntity = new UrlEncodedFormEntity(parmas);
                                // The endpoint is passed through HttpClient2.serverUrl before the
                                // POST is built.
                                HttpPost httpPost = new HttpPost(HttpClient2.serverUrl("https://i.account.example/api.html"));
                                httpPost.setEntity(requestHttpEntity);

                                HttpClient httpClient = new DefaultHttpClient();
                                HttpResponse httpResponse = httpClient.execute(httpPost);

                                if (httpResponse == null) {
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("json", "发送失败，请检查网络");
                                    msg.setData(data);
                                    msg.what = 0;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    // Only an HTTP 200 reply is forwarded, as what 2 with its body
                                    // as UTF-8 text; any other status sends no message at all.
                                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                        String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

                                        Message msg = new Message();

                                        Bundle data = new Bundle();
                                        data.putString("json", json);

                                        msg.setData(data);
                                        msg.what = 2;

                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            } catch (Exception e) {

                                // Any exception during the request or while reading the reply is
                                // reported as what 0 with a fixed network error text.
                                Message msg = new Message();

                                Bundle data = new Bundle();
                                data.putString("json", "发送失败，请检查网络");

                                msg.setData(data);
                                msg.what = 0;

                                messageHandler.sendMessage(msg);

                            }
                        }
                    }).start();
                }

            }
        }
    }

    /**
     * Saves nothing and does not call super, so view state is not kept when the activity is
     * recreated; onCreate refills the fields from the session.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_userinfo_layout);

        // 标志清除
        PrefsUtil.remove("user_info");

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUserInfoActivity.this.finish();
            }
        });

        // 保存按钮
        TextView save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });

        // 初始化ProfileController
        profileController = new ProfileController(AppUserInfoActivity.this, loginMode);
        profileController.setProfileListener(this);

        // Runs after setContentView, because it looks up views in that layout.
        bindViews();
    }

    public final void bindViews() {
        avatarImage = findViewById(R.id.iv_image);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAvatarSheet();
            }
        });

        phoneArrow = findViewById(R.id.iv_phone_right);
        // The phone arrow and the phone row share onClick, which opens the binding screen under
        // request code 3.
        phoneArrow.setOnClickListener(this);

        RelativeLayout phoneRow = findViewById(R.id.iv_line_user_phone);
        phoneRow.setOnClickListener(this);

        // 修改密码按钮
        passwordRow = findViewById(R.id.iv_line_user_pass);
        passwordRow.setOnClickListener(this);

        usernameEdit = findViewById(R.id.iv_user_name);
        nicknameEdit = findViewById(R.id.iv_user_name2);

        birthText = findViewById(R.id.iv_user_date);
        phoneText = findViewById(R.id.iv_user_phone);

        maleRadio = findViewById(R.id.radiomale);
        // Checking one gender radio unchecks the other, so at most one is checked when
        // saveUserInfo and saveLoginInfo read them.
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maleRadio.isChecked()) {
                    femaleRadio.setChecked(false);
                }
            }
        });

        TextView esclogin = findViewById(R.id.esc_login);
        esclogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logging out, RESULT_OK tells the calling screen the user signed out.
                UserSession.INSTANCE.logout(AppUserInfoActivity.this);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        femaleRadio = findViewById(R.id.radioremale);
        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (femaleRadio.isChecked()) {
                    maleRadio.setChecked(false);
                }
            }
        });

        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dates[1] is used, as the text shown in the birth field.
                String[] dates = new String[10];

                String birth = birthText.getText().toString();
                String year = "1985";
                String month = "1";
                String day = "1";
                // Falls back to 1985-1-1 when the field is empty or "0000-00-00"; otherwise
                // "1990-05-12" splits into year "1990", month "05" and day "12" for the picker.
                if (!birth.equals("") && !birth.equals("0000-00-00")) {
                    String[] array = birth.split("-");
                    if (array.length != 0) {
                        year = array[0];
                        month = array[1];
                        day = array[2];
                    }
                }

                BirthdayPickerPopup birthdayPickerPopup = new BirthdayPickerPopup(AppUserInfoActivity.this, year, month, day);

                birthdayPickerPopup.setAnimationStyle(R.style.popWindow_anim_style);
                birthdayPickerPopup.setBackgroundDrawable(new ColorDrawable(0));
                birthdayPickerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);


                birthdayPickerPopup.setOnBirthdaySelectedListener(new BirthdayPickerPopup.BirthdaySelectedListener() {
                    @Override
                    public void onBirthdaySelected(String year, String month, String day) {
                        Toast.makeText(AppUserInfoActivity.this, year + "-" + month + "-" + day, Toast.LENGTH_LONG).show();

                        // Each picked part loses its last character, so the picker must return one
                        // trailing character after each number; for example, a year "1990x"
                        // becomes "1990".
                        String yearStr = year.substring(0, year.length() - 1);
                        String monthStr = month.substring(0, month.length() - 1);
                        String dayStr = day.substring(0, day.length() - 1);

                        dates[0] = year + "-" + month + "-" + day;
                        dates[1] = yearStr + "-" + monthStr + "-" + dayStr;

                        // Only the screen text changes here; the new date reaches the server and
                        // the session when save is tapped.
                        birthText.setText(dates[1]);
                    }
                });
            }
        });

        View line9 = findViewById(R.id.line9);

        // 填充用户信息
        fillUserInfo();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_right:
            case R.id.iv_line_user_phone:
                if (!phoneText.getText().toString().equals("")) {
                    Intent i = new Intent();
                    i.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
                    startActivityForResult(i, 3);
                } else {
                    Intent i = new Intent();
                    i.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
                    startActivityForResult(i, 3);
                }
                break;
            case R.id.iv_line_user_pass:
                // The password screen is started without a request code, so no result comes back
                // here.
                Intent i = new Intent();
                i.setClass(AppUserInfoActivity.this, AppModifyPassActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The caller gets the stored username and avatar URL with result code 1, taken from the
        // session, which saveLoginInfo updates after successful replies.
        bundle.putString("username", UserSession.INSTANCE.getLoginInfo().getUserInfo().getUsername());
        bundle.putString("url", UserSession.INSTANCE.getLoginInfo().getUserInfo().getAvatar());

        intent.putExtras(bundle);
        setResult(1, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onProfileUpdated(int state) {

    }
}

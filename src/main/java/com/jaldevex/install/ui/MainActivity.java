/*
 * Hosts the app's five-tab main screen and turns incoming intents into tab navigation, local file
 * installs or downloads. Tab fragments are created only when first needed, all in one container,
 * cached in the fragments array and shown one at a time by hiding every other fragment, while
 * updateNavigationState recolors the bottom bar. The stored privacy agreement gates startup: until
 * it is saved a dialog is shown, and only after acceptance do the update check, the permission
 * guide and intent handling run. Intents first pass handleIntent's storage permission check, which
 * may hold them in pendingIntent until a permission result or settings screen returns, and then
 * reach handleExternalIntent.
 */
package com.jaldevex.install.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.jaldevex.install.data.HomeItemData;
import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.ui.install.DownloadTasksActivity;
import com.jaldevex.install.ui.install.GameInstallFragment;
import com.jaldevex.install.ui.user.PrivacyPolicyActivity;
import com.jaldevex.install.ui.user.UserAgreementActivity;
import com.xiawaninstall.tool.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisabledFeatureFlag;
import app.ui.base.TouchFragment;

import app.emulator.download.DialogFactory;

import app.download2.DownloadManager;

import app.home.HomeFragment;

import app.detail.comment.GameEmulatorFragment;
import app.detail.comment.HomeContainerFragment;

import install.ui.PermissionGuideDialog;

import json.JsonParser;

import app.install.HttpClient2;
import app.install.InstallActions;

import app.update.PermissionHelper;
import app.update.PermissionState;

import user.UserFragment;
import user.UserSession;
import user.UserTokenManager;

import app.emulator.FileDeleter;
import app.emulator.FileUtils;
import app.emulator.StatusBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";

    /**
     * Index of the tab on screen; -1 means none has been selected yet, so the first
     * updateNavigationState call has no previous tab to reset.
     */
    public int currentIndex = -1;
    /**
     * The three arrays are indexed by tab position 0 to 4 and kept in the same order as the bottom
     * bar and createTabFragment.
     */
    public final TextView[] navTextViews = new TextView[5];
    public final ImageView[] navImageViews = new ImageView[5];
    public final Fragment[] fragments = new Fragment[5];
    public final JsonParser jsonParser = new JsonParser();
    /**
     * Kept as one method reference so both checkUpdate calls pass the same callback instance.
     */
    public final PermissionHelper.PermissionCallback permissionCallback = this::onPermissionResult;

    /**
     * Intent held while a storage permission request or the all-files settings screen is open;
     * handleExternalIntent clears it once acted on.
     */
    public Intent pendingIntent;
    /**
     * Kept so a grant for request code 10001 can call downloadAll on the dialog that asked for it.
     */
    public PermissionGuideDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_main);
        // Views must be found before selectTab, because updateNavigationState writes into these
        // arrays.
        initNavigationViews();
        // The first tab is shown before the privacy check, so it is what sits behind the agreement
        // dialog.
        selectTab(0);
        checkLoginSession();
        checkPrivacyAgreement();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes through the same storage permission gate as the launch intent.
        handleIntent(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The home tab (0) and install tab (2) get the first chance at every touch; returning true
        // consumes it so the activity's own dispatch never runs.
        if (dispatchTouchToFragment(fragments[0], event)) {
            return true;
        }
        if (dispatchTouchToFragment(fragments[2], event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public final boolean dispatchTouchToFragment(Fragment fragment, MotionEvent event) {
        // Only a visible TouchFragment is asked, so hidden tabs and tabs not yet created never see
        // events.
        if (fragment instanceof TouchFragment && fragment.isVisible()) {
            return ((TouchFragment) fragment).onTouchIntercept(event);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11000 belongs to the home tab and is passed straight to it.
        if (requestCode == 11000 && fragments[0] != null) {
            fragments[0].onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 10000) {
            // Returning from the all-files settings screen rechecks the permission through
            // handleIntent, so if it is still off the prompt appears again; a null pendingIntent
            // is ignored there.
            handleIntent(pendingIntent);
        } else if (requestCode == 10999) {
            // A returning screen may ask for a file (and its decrypted .apks companion) to be removed
            if (resultCode == 999) {
                String path = data.getStringExtra("KEY_DELETE_PATH");
                if (path != null) {
                    // A path such as /x/game_decrypt also removes /x/game_decrypt.apks before the
                    // path itself is deleted.
                    if (path.endsWith("_decrypt")) {
                        FileDeleter.delete(new File(path + ".apks"));
                    }
                    FileDeleter.delete(new File(path));
                }
            }
            return;
        } else if (requestCode == 20000) {
            // Below Android O this result does nothing, because the install-unknown-apps check
            // only exists from O on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    // Once the user allows installs from unknown sources, every APK in the OBB
                    // path map is installed, with its OBB paths passed along.
                    DownloadManager.getInstance().getObbPathMap().forEach(this::installPendingApk);
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void installPendingApk(String apkPath, String[] obbPaths) {
        // Entries with an empty APK path are skipped.
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        DownloadManager.getInstance().startInstallFile(this, apkPath, obbPaths);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request arrives with empty arrays, so this return keeps grantResults[0] from
        // being read out of bounds.
        if (permissions.length == 0) {
            return;
        }
        if (requestCode == 10001 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissionDialog != null) {
            permissionDialog.downloadAll();
        }
        if (requestCode == 10000 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request code 10000 is the WRITE_EXTERNAL_STORAGE request from handleIntent; a denial
            // leaves the held intent unhandled.
            handleExternalIntent(pendingIntent);
        }
    }

    public final void initNavigationViews() {
        navTextViews[0] = findViewById(R.id.tv_navigation_0);
        navTextViews[1] = findViewById(R.id.tv_navigation_1);
        navTextViews[2] = findViewById(R.id.tv_navigation_2);
        navTextViews[3] = findViewById(R.id.tv_navigation_3);
        navTextViews[4] = findViewById(R.id.tv_navigation_4);
        navImageViews[0] = findViewById(R.id.iv_navigation_0);
        navImageViews[1] = findViewById(R.id.iv_navigation_1);
        navImageViews[2] = findViewById(R.id.iv_navigation_2);
        navImageViews[3] = findViewById(R.id.iv_navigation_3);
        navImageViews[4] = findViewById(R.id.iv_navigation_4);

        // Text and icon of each tab both select it; index is copied because each lambda must keep
        // its own tab number.
        for (int i = 0; i < navImageViews.length; i++) {
            int index = i;
            navTextViews[i].setOnClickListener(v -> onTabTextClicked(index, v));
            navImageViews[i].setOnClickListener(v -> onTabIconClicked(index, v));
        }

        if (DisabledFeatureFlag.INSTANCE.isEnabled()) {
            // Only the label of tab 1 is hidden here; its icon keeps its visibility and click
            // listener.
            navTextViews[1].setVisibility(View.GONE);
        }
    }

    private void onTabTextClicked(int index, View ignored) {
        selectTab(index);
    }

    private void onTabIconClicked(int index, View ignored) {
        selectTab(index);
    }

    public void selectTab(int index) {
        switchTab(index, null);
    }

    public void switchTab(int index, String navTag) {
        // Reselecting the tab on screen does nothing, and this also ignores a new nav2 value meant
        // for it.
        if (currentIndex == index) {
            return;
        }

        List<Fragment> navigatorFragments = getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment the manager holds is hidden in the same transaction that shows the
        // target, so only one tab is visible after the commit.
        for (Fragment fragment : navigatorFragments) {
            transaction.hide(fragment);
        }

        Fragment targetFragment = fragments[index];
        if (targetFragment == null) {
            targetFragment = createTabFragment(index, transaction);
            // If creation failed, the method returns before commitNow, so the hides queued above
            // are never applied and the screen stays unchanged.
            if (targetFragment == null) {
                return;
            }
            fragments[index] = targetFragment;
        }

        Bundle arguments = targetFragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // nav2 is rewritten on every switch; selectTab passes null, which replaces any sub-target
        // left by an earlier deep link.
        arguments.putString("nav2", navTag);
        targetFragment.setArguments(arguments);
        transaction.show(targetFragment);
        // commitNow applies the change at once, so the fragment is shown before the bottom bar is
        // updated.
        transaction.commitNow();

        updateNavigationState(index);
    }

    /**
     * Maps tab index to fragment class: 0 home container, 1 home, 2 game install, 3 emulator, 4
     * user.
     */
    private Fragment createTabFragment(int index, FragmentTransaction transaction) {
        Fragment fragment;
        if (index == 0) {
            fragment = getOrCreateFragment(HomeContainerFragment.class, transaction);
        } else if (index == 1) {
            fragment = getOrCreateFragment(HomeFragment.class, transaction);
        } else if (index == 2) {
            fragment = getOrCreateFragment(GameInstallFragment.class, transaction);
        } else if (index == 3) {
            fragment = getOrCreateFragment(GameEmulatorFragment.class, transaction);
        } else if (index == 4) {
            fragment = getOrCreateFragment(UserFragment.class, transaction);
        } else {
            fragment = null;
        }
        return fragment;
    }

    public final void updateNavigationState(int index) {
        // The previous tab goes back to gray text and its unselected icon before the new tab is
        // highlighted.
        if (currentIndex >= 0) {
            navTextViews[currentIndex].setTextColor(getResources().getColor(R.color.gray));
            if (currentIndex == 0) {
                navImageViews[currentIndex].setImageResource(R.mipmap.ic_game);
            } else if (currentIndex == 1) {
                navImageViews[currentIndex].setImageResource(R.mipmap.ic_find);
            } else if (currentIndex == 2) {
                navImageViews[currentIndex].setImageResource(R.mipmap.ic_installer);
            } else if (currentIndex == 3) {
                navImageViews[currentIndex].setImageResource(R.mipmap.ic_emulator);
            } else if (currentIndex == 4) {
                navImageViews[currentIndex].setImageResource(R.mipmap.ic_user);
            }
        }

        navTextViews[index].setTextColor(getResources().getColor(R.color.color_main));
        if (index == 0) {
            navImageViews[index].setImageResource(R.mipmap.ic_game_selected);
        } else if (index == 1) {
            navImageViews[index].setImageResource(R.mipmap.ic_find_selected);
        } else if (index == 2) {
            navImageViews[index].setImageResource(R.mipmap.ic_installer_selected);
        } else if (index == 3) {
            navImageViews[index].setImageResource(R.mipmap.ic_emulator_selected);
        } else if (index == 4) {
            navImageViews[index].setImageResource(R.mipmap.ic_user_selected);
        }

        // Updated last, so the reset above works on the old index.
        currentIndex = index;
    }

    /**
     * Returns a fragment of exactly this class that the manager already holds, for example one
     * restored after the activity was recreated, so no duplicate is added; otherwise creates one
     * with the no-argument constructor and adds it to fl_container in the caller's transaction.
     * Returns null if reflection fails.
     */
    public final Fragment getOrCreateFragment(Class<? extends Fragment> fragmentClass, FragmentTransaction transaction) {
        List<Fragment> navigatorFragments = getSupportFragmentManager().getFragments();
        Fragment existingFragment = FileUtils.find(navigatorFragments, item -> isFragmentOfClass(fragmentClass, item));
        if (existingFragment != null) {
            return existingFragment;
        }

        try {
            Fragment newFragment = fragmentClass.newInstance();
            transaction.add(R.id.fl_container, newFragment);
            return newFragment;
        } catch (IllegalAccessException | InstantiationException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public static boolean isFragmentOfClass(Class clazz, Fragment fragment) {
        // Exact class equality, so a subclass does not match.
        return fragment.getClass() == clazz;
    }

    public final void checkPrivacyAgreement() {
        SharedPreferences preferences = getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE);
        boolean agreed = preferences.getBoolean("SP_PRIVACY_KEY", false);
        // Until the flag is stored, neither the update check nor intent handling runs here;
        // onPrivacyAccepted starts them later.
        if (!agreed) {
            showPrivacyDialog();
            return;
        }

        PermissionHelper.checkUpdate(permissionCallback);
        handleIntent(getIntent());
    }

    public final void checkLoginSession() {
        UserSession session = UserSession.INSTANCE;
        session.init(this);
        // Only a user who is not logged in and whose session has expired is told and logged out;
        // every other case loads the stored token into UserTokenManager.
        if (!session.isLoggedIn() && session.isExpired()) {
            Toast.makeText(this, "用户登录过期", Toast.LENGTH_LONG).show();
            session.logout(this);
        } else {
            UserTokenManager.getInstance().setToken(session.getLoginInfo().getToken());
        }
    }

    public final void showPrivacyDialog() {
        // The request runs on a background thread, so results go through postValue; any failure,
        // empty body or JSON error posts null instead of items.
        MutableLiveData<HomeItemData[]> privacyAdLiveData = new MutableLiveData<>();
        HttpClient2.getInstance().get("https://api.example/installer/opentj", new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                privacyAdLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body == null) {
                    privacyAdLiveData.postValue(null);
                    return;
                }
                String responseText = body.string();
                if (responseText == null) {
                    privacyAdLiveData.postValue(null);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(responseText);
                    json = json.getJSONObject("data");
                    // Items are read from the kaipingtj array inside the data object and parsed
                    // into HomeItemData.
                    responseText = json.getJSONArray("kaipingtj").toString();
                    HomeItemData[] items = jsonParser.parse(responseText, HomeItemData[].class);
                    // Each parsed item is copied into a new HomeItemData with its URL in two
                    // argument slots and the flag set to true; the other fields are copied
                    // unchanged.
                    HomeItemData[] convertedItems = FileUtils.convert(items, HomeItemData.class, source -> new HomeItemData(
                            source.getTitle(),
                            source.getImage(),
                            source.getUrl(),
                            source.getUrl(),
                            true,
                            source.getTime(),
                            source.getId(),
                            source.getSize(),
                            source.getContent(),
                            source.getScore(),
                            source.getType()));
                    privacyAdLiveData.postValue(convertedItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                    privacyAdLiveData.postValue(null);
                }
            }
        });

        View dialogView = View.inflate(this, R.layout.layout_privacy_policy, null);
        TextView messageText = dialogView.findViewById(R.id.tv_message);
        String text = getString(R.string.privacy_policy_dialog);
        SpannableString spannableString = new SpannableString(text);

        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_main));
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        };
        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        };

        // Both labels must appear in the string resource: lastIndexOf returns -1 for a missing
        // one, and setSpan rejects that range.
        int privacyStartIndex = text.lastIndexOf("《隐私政策》");
        int agreementStartIndex = text.lastIndexOf("《用户协议》");
        // One length serves both spans because the two bracketed labels have the same number of
        // characters.
        int labelLength = "《隐私政策》".length();
        spannableString.setSpan(privacyColorSpan, privacyStartIndex, privacyStartIndex + labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyClickableSpan, privacyStartIndex, privacyStartIndex + labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementColorSpan, agreementStartIndex, agreementStartIndex + labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementClickableSpan, agreementStartIndex, agreementStartIndex + labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(spannableString);
        // Without LinkMovementMethod the clickable spans would be drawn but taps on them would not
        // reach onClick.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        Dialog dialog = new DialogFactory.AlertDialogBuilder(this)
                .setTitle("用户协议及隐私提醒")
                .setCustomView(dialogView)
                .setPositiveButton("同意", (dialog1, which) -> onPrivacyAccepted(privacyAdLiveData, dialog1, which))
                .setNegativeButton("拒绝", this::onPrivacyDeclined)
                .create();
        // The dialog can't be cancelled, so the only way past it is one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onPrivacyAccepted(MutableLiveData<HomeItemData[]> privacyAdLiveData, DialogInterface dialog, int which) {
        dialog.dismiss();

        SharedPreferences preferences = getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE);
        // Saved before anything else starts, so the next launch goes straight to the update check
        // and intent handling.
        preferences.edit().putBoolean("SP_PRIVACY_KEY", true).apply();
        PermissionHelper.checkUpdate(permissionCallback);
        // Request code 10001 matches the branch in onRequestPermissionsResult that calls
        // downloadAll on this dialog.
        permissionDialog = new PermissionGuideDialog(this, 10001);
        // The launch intent is handled only after the permission guide closes.
        permissionDialog.setOnDismissListener(this::handleIntentAfterDialog);
        permissionDialog.showPopup();
        // The dialog gets the items from the request started in showPrivacyDialog, which may still
        // be running or may post null.
        permissionDialog.observe(privacyAdLiveData);
    }

    private void onPrivacyDeclined(DialogInterface dialog, int which) {
        showPrivacyRequiredDialog();
    }

    public final void showPrivacyRequiredDialog() {
        new DialogFactory.AlertDialogBuilder(this)
                .setMessage("您需要同意隐私协议，才可以继续使用。")
                .setPositiveButton("确定", (dialog1, which) -> dismissDialog(dialog1, which))
                .setNegativeButton("取消", this::quitApp)
                .create()
                .show();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void quitApp(DialogInterface dialog, int which) {
        finish();
    }

    private void handleIntentAfterDialog() {
        handleIntent(getIntent());
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Below Android M there are no runtime permissions, so the intent is handled at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleExternalIntent(intent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // From M up to Q, a missing WRITE_EXTERNAL_STORAGE is requested with code 10000 and
            // the intent waits in pendingIntent.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                pendingIntent = intent;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
            } else {
                handleExternalIntent(intent);
            }
        } else if (!Environment.isExternalStorageManager()) {
            pendingIntent = intent;
            new DialogFactory.AlertDialogBuilder(this)
                    .setTitle("没有权限怎么用APP嘛，快去授权！")
                    .setMessage("Android 11 下载安装应用需要打开所有文件访问权限。<br />点击\"去授权\"后将跳转系统设置，请手动打开\"授予所有文件的管理权限\"开关。")
                    .setPositiveButton("去授权", (dialog, which) -> openAllFilesAccessSettings(dialog, which))
                    .setNegativeButton("退出", (dialog, which) -> quitAppOnDenied(dialog, which))
                    .create()
                    .show();
        } else {
            handleExternalIntent(intent);
        }
    }

    private void openAllFilesAccessSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The package URI opens the setting for this app; the result returns with code 10000 so
        // onActivityResult can recheck.
        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(settingsIntent, 10000);
    }

    private void quitAppOnDenied(DialogInterface dialog, int which) {
        finish();
    }

    public void handleExternalIntent(Intent intent) {
        // Three cases are tried in order: an xwlink URI navigates, any other VIEW URI installs a
        // local file, and extras with a non-empty name start a download.
        if (intent.getData() != null && Objects.equals(intent.getData().getScheme(), "xwlink")) {
            handleNavigationUri(intent.getData());
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String path = Uri.decode(intent.getData().getEncodedPath());
            Log.e(TAG, "External jump file path:" + path);
            // For example /external_files/Download/a.apk becomes /Download/a.apk before the
            // install.
            if (path.startsWith("/external_files")) {
                path = path.substring("/external_files".length());
            }
            // Clearing the data means a later pass over the same intent, such as
            // handleIntent(getIntent()) after the permission dialog, does not install again.
            intent.setData(null);
            DownloadManager.getInstance().startInstallFile(this, path);
            InstallActions.INSTANCE.report("安装", "安装", new File(path).getName(), "0");
        } else if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getStringExtra("name"))) {
            startDownloadFromIntent(intent);
        }

        // Cleared on every path, including when no case matched.
        pendingIntent = null;
    }

    public final void handleNavigationUri(Uri uri) {
        String target = uri.getQueryParameter("nav");
        // A URI without nav is ignored; an unknown nav value falls to the default case and does
        // nothing.
        if (target == null) {
            return;
        }

        String subTarget = uri.getQueryParameter("nav2");
        switch (target) {
            // For example nav=install with nav2=abc selects tab 2 and puts abc into its nav2
            // argument.
            case "find":
                switchTab(1, subTarget);
                break;
            case "game":
                switchTab(0, subTarget);
                break;
            case "install":
                switchTab(2, subTarget);
                break;
            case "emulator":
                switchTab(3, subTarget);
                break;
            case "user":
                switchTab(4, subTarget);
                break;
            default:
                break;
        }
    }

    public final void startDownloadFromIntent(Intent intent) {
        downloaddata downloadData = new downloaddata();
        downloadData.name = intent.getStringExtra("name");
        downloadData.img = intent.getStringExtra("img");
        downloadData.downurl = intent.getStringExtra("downurl");
        downloadData.filesize = intent.getStringExtra("filesize");
        downloadData.filetype = intent.getStringExtra("filetype");
        // The intent's id extra is stored as gameid; every other extra keeps its own name.
        downloadData.gameid = intent.getStringExtra("id");
        downloadData.tags = intent.getStringExtra("tags");
        downloadData.type = intent.getStringExtra("type");
        downloadData.android_version = intent.getStringExtra("android_version");

        // The task is only added once DownloadManager reports it is ready.
        DownloadManager.getInstance().whenReady(this, () -> startDownload(downloadData));
    }

    public final void startDownload(downloaddata downloadData) {
        // An empty return means the task was added; any other text is the error shown to the user.
        String errorMessage = DownloadManager.getInstance().addTask(null, downloadData);
        // The task list opens with request code 1 whether or not the task was added; no branch of
        // onActivityResult handles that code, so it goes to the base class.
        startActivityForResult(new Intent(this, DownloadTasksActivity.class), 1);
        if (TextUtils.isEmpty(errorMessage)) {
            InstallActions.INSTANCE.report("下载", "深链", downloadData.name, "0");
            Toast.makeText(this, "已开始下载", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void onPermissionResult(PermissionHelper helper, PermissionState state, boolean granted) {
        if (granted) {
            // The update dialog is shown only when the check reports granted, and receives whether
            // the status equals 1.
            helper.showUpdateDialog(state.getStatus() == 1, this);
        }
    }
}

/*
 * Shows a fullscreen start-game screen with a quit button, a start button and a list of
 * recommended games that is loaded off the main thread. Start opens MainActivity, hands the
 * intent's game path and type to EmulatorLauncher and then finishes; quit and back both return to
 * MainActivity. Tapping a recommendation stores it in selectedGame and then checks storage access.
 * The detail page opens at once if access is already held; otherwise it opens after the permission
 * result or after the settings screen returns. selectedGame is saved in the instance state, so a
 * pending choice survives recreation between the request and its callback.
 */
package com.jaldevex.install

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.detail.comment.InstallerApi
import app.emulator.DensityUtils
import app.emulator.EmulatorLauncher
import app.emulator.ToastUtils
import app.emulator.download.DialogFactory
import app.emulator.download.SpaceItemDecoration
import com.bumptech.glide.Glide
import app.ui.base.ScopedActivity
import app.ui.binding.StartGameBinding
import app.ui.binding.StartGameRecommendBinding
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartGameActivity : ScopedActivity() {
    /**
     * The game chosen from the recommendation list, read by openSelectedEmulatorPage after any
     * permission round trip; it stays null until a tap.
     */
    private var selectedGame: GameCategoryItemData? = null

    private val binding: StartGameBinding by lazy { StartGameBinding.inflate(layoutInflater) }

    /**
     * Declared inner so its click handler can set the activity's selectedGame and call the
     * activity's permission check.
     */
    inner class RecommendAdapter(private val items: List<GameCategoryItemData>) : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                StartGameRecommendBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            items[position].apply {
                Glide.with(holder.binding.icon).load(cover).into(holder.binding.icon)
                holder.binding.name.text = title
                holder.binding.root.setOnClickListener {
                    // Stored before the check because a failed check returns false, and the page
                    // is then opened later by a callback that reads this field.
                    selectedGame = items[position]
                    if (checkStoragePermission()) {
                        openSelectedEmulatorPage()
                    }
                }
            }
        }
    }

    class ViewHolder(val binding: StartGameRecommendBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The game tapped before the activity was recreated, kept by onSaveInstanceState.
        selectedGame = savedInstanceState?.getParcelable("SAVE_STATE_CLICKED_LIST")
        /**
         * requestWindowFeature has to run before setContentView, or the framework throws.
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window's insets controller exists once the content view has made its decor view.
        setContentView(binding.root)
        /**
         * On API 30 and up the system bars are hidden through the insets controller, and a swipe
         * shows them briefly; older versions fall back to the fullscreen window flag.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        binding.rvRecommend.addItemDecoration(
            SpaceItemDecoration(DensityUtils.dpToPx(this, 12f).toInt())
        )
        binding.tvQuitGame.setOnClickListener { onBackPressed() }
        /**
         * Starts MainActivity, then launches the game with the path and type extras from the
         * starting intent, then finishes this screen; either extra is null if the intent lacks it.
         */
        binding.tvStartGame.setOnClickListener {
            openMainActivity()
            val gamePath = intent.getStringExtra("OPEN_EMULATOR_GAME_PATH")
            val gameType = intent.getStringExtra("OPEN_EMULATOR_GAME_TYPE")
            EmulatorLauncher.launch(this, gameType, gamePath)
            finish()
        }
        loadRecommendData()
    }

    /**
     * Runs in the activity's coroutine scope: the request runs on the IO dispatcher, and the
     * result is handled back on the launching context, where the views are updated.
     */
    private fun loadRecommendData() = launch {
        val recommendData = withContext(Dispatchers.IO) {
            InstallerApi.getGameDetail(
                "https://api.installer.example/installer/emudetail", XwLibConfig.gameId
            )
        }
        val data = recommendData?.data
        val recommends = data?.emulatorRecommend
        // The list and the icon are shown only when the response exists, its status is true, and
        // both data and emulatorRecommend are non-null; gameInfo is then assumed non-null.
        // Otherwise the server message is toasted if there is one, and a null response shows
        // nothing.
        if (recommendData != null && recommendData.status && data != null && recommends != null) {
            binding.rvRecommend.adapter = RecommendAdapter(recommends)
            Glide.with(binding.ivIcon).load(data.gameInfo!!.cover).into(binding.ivIcon)
        } else {
            recommendData
                ?.msg
                ?.let { msg ->
                    ToastUtils.makeText(msg, Toast.LENGTH_LONG).show()
                }
        }
    }

    /**
     * Returns true only when storage access is already held: always below API 23,
     * WRITE_EXTERNAL_STORAGE on API 23 to 29, and all-files access on API 30 and up. A false
     * return means a request or dialog is under way, and the page is opened later by a callback.
     */
    private fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_STORAGE_PERMISSION
                )
                return false
            }
        } else {
            if (!Environment.isExternalStorageManager()) {
                // Android 11+: ask the user to grant all-files access in system settings
                DialogFactory.AlertDialogBuilder(this)
                    .setTitle("没有权限怎么用APP嘛，快去授权！")
                    .setMessage("Android 11 下载安装应用需要打开所有文件访问权限。<br />点击\"去授权\"后将跳转系统设置，请手动打开\"授予所有文件的管理权限\"开关。")
                    .setPositiveButton("去授权", this::requestAllFilesAccess)
                    .setNegativeButton("取消", this::dismissDialog)
                    .create()
                    .show()
                return false
            }
        }
        return true
    }

    /**
     * Positive-button handler: dismisses the dialog and opens the system all-files-access screen
     * for this package, using the shared request code so that onActivityResult rechecks access on
     * return.
     */
    private fun requestAllFilesAccess(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                data = Uri.parse("package:$packageName")
            },
            REQUEST_CODE_STORAGE_PERMISSION
        )
    }

    /**
     * Does nothing when no game has been selected, for example after a restore that had no saved
     * selection.
     */
    private fun openSelectedEmulatorPage() = selectedGame?.let {
        EmulatorDetailPageActivity.startFromCategory(this, it, "模拟器启动游戏")
    }

    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) = dialog.dismiss()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any entry that is not granted ends the method here, so the page opens only when every
        // requested permission was granted.
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        openSelectedEmulatorPage()
    }

    @Deprecated(message = "Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the current all-files access state decides whether the page opens; the result code
        // is not consulted.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && Environment.isExternalStorageManager()
        ) {
            openSelectedEmulatorPage()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        openMainActivity()
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads back; a null selection is stored as null.
        outState.putParcelable("SAVE_STATE_CLICKED_LIST", selectedGame)
    }

    companion object {
        /**
         * Shared by the runtime permission request and the settings-screen request;
         * onActivityResult matches against it.
         */
        private const val REQUEST_CODE_STORAGE_PERMISSION = 10000
    }
}

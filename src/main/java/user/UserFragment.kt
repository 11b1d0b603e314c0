/*
 * Builds the user tab from FragmentUserBinding. onViewCreated wires each row to the screen it
 * opens, then calls showUser to fill the header from UserSession. The avatar and name go through
 * openUser, which starts its screen for a result under REQUEST_USER. onActivityResult repaints the
 * header for that code, so a login, logout or profile edit shows on return. The other rows start
 * their screens plainly; the gift row instead calls MyGiftPackActivity.start.
 */
package user

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.FragmentUserBinding
import com.bumptech.glide.Glide
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.AboutActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.GameUninstallActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MyEmulatorActivity
import com.jaldevex.install.ui.user.MyGiftPackActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.jaldevex.install.ui.user.UserAgreementActivity
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.xiawaninstall.tool.R

/**
 * Tab 4, the user's page: the avatar and name (login when logged out, the profile when logged
 * in), the "my ..." entries and the rows that open the other pages.
 */
class UserFragment : Fragment() {

    /**
     * Set in onCreateView, so only code that runs after it may touch it.
     */
    private lateinit var binding: FragmentUserBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.avatar.setOnClickListener { openUser() }
        binding.username.setOnClickListener { openUser() }
        binding.collection.setOnClickListener { open(MyCollectionActivity::class.java) }
        binding.emulator.setOnClickListener { open(MyEmulatorActivity::class.java) }
        binding.gift.setOnClickListener { MyGiftPackActivity.start(requireContext()) }
        binding.subscribe.setOnClickListener { open(MySubscribeActivity::class.java) }
        binding.downloadManage.setOnClickListener { open(DownloadTasksActivity::class.java) }
        binding.uninstall.setOnClickListener { open(GameUninstallActivity::class.java) }
        binding.feedback.setOnClickListener { open(FeedbackActivity::class.java) }
        binding.about.setOnClickListener { open(AboutActivity::class.java) }
        binding.privacyPolicy.setOnClickListener { open(PrivacyPolicyActivity::class.java) }
        binding.userAgreement.setOnClickListener { open(UserAgreementActivity::class.java) }
        // Runs after the listeners are set, so the header matches the session as soon as the view
        // appears.
        showUser()
    }

    // The login screen or the profile; either may change the session, so it is shown again on return.
    private fun openUser() {
        val screen = if (UserSession.isLoggedIn()) AppUserInfoActivity::class.java else LoginActivity::class.java
        startActivityForResult(Intent(requireContext(), screen), REQUEST_USER)
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(requireContext(), screen))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code repaints, cancel included, because the session may have changed before
        // the user backed out.
        if (requestCode == REQUEST_USER) {
            showUser()
        }
    }

    private fun showUser() {
        if (UserSession.isLoggedIn()) {
            val user = UserSession.loginInfo.userInfo
            // A blank nickname falls back to the account name: nickname "" with username "tester"
            // shows "tester".
            binding.username.text = user.nickname.ifEmpty { user.username }
            // The placeholder shows while the avatar loads, and the load is tied to this
            // fragment's lifecycle.
            Glide.with(this).load(user.avatar).placeholder(R.mipmap.ic_placeholder).into(binding.avatar)
        } else {
            // isLoggedIn is false both when logged out and when the login has expired, so an
            // expired login also shows this prompt and the default avatar.
            binding.username.text = "点击登录"
            binding.avatar.setImageResource(R.mipmap.ic_placeholder)
        }
    }

    companion object {
        /**
         * Only openUser starts screens with this code, so no other screen's result repaints the
         * header.
         */
        private const val REQUEST_USER = 1
    }
}

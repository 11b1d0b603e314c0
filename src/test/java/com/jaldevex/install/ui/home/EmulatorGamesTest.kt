/*
 * Robolectric tests of emulator games against the stub server: downloading a game from its detail
 * page and launching it in an emulator, paging the emulator tab's lists by type, dropping download
 * listeners when screens close, and listing stored downloads on the My Emulator screen. Each test
 * first sets up device state, such as an external storage dir, free space, a returning user or
 * records saved through CommentLikeDao. It then starts the screen from a deep link or directly.
 * Lists are read through their bound rows or through the inner adapter that XRecyclerView wraps.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.EmulatorGameAdapter
import app.detail.comment.GameEmulatorFragment
import app.download2.DownloadManager
import app.ui.base.LateInitFragment
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.MyEmulatorActivity
import com.jaldevex.install.ui.user.StubServerRule
import com.jaldevex.install.ui.user.waitFor
import com.xiawaninstall.tool.R
import db.CommentLikeDao
import home.HomeEmulatorListFragment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testing.freeStorage
import testing.served
import testing.awaitMainTicking
import testing.returningUser
import testing.texts
import testing.downloadListenersOf

@RunWith(RobolectricTestRunner::class)
class EmulatorGamesTest {

    @get:Rule
    val stub = StubServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reads names only from rows currently laid out; children without a tv_name view, such as
     * headers or footers, are skipped by mapNotNull.
     */
    private fun RecyclerView.names() = (0 until childCount).mapNotNull {
        getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString()
    }

    @Test
    fun anEmulatorGameIsDownloadedThenOpenedInItsEmulator() {
        freeStorage()
        awaitMainTicking { DownloadManager.getInstance().ready.value == true }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/emulator?id=25001"))
            .setClass(app, EmulatorDetailPageActivity::class.java)
        val controller = Robolectric.buildActivity(EmulatorDetailPageActivity::class.java, intent).setup()
        val activity = controller.get()
        // Unlike the game detail page, one finished LateInitFragment is enough here before the
        // header is read.
        awaitMainTicking {
            activity.supportFragmentManager.fragments.filterIsInstance<LateInitFragment>().any { it.isLateInitDone }
        }
        assertEquals("魂斗罗", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        val button = activity.findViewById<TextView>(R.id.tv_install)
        assertTrue(button.text.startsWith("下载"))

        button.performClick()
        // An emulator game has no install step: once downloaded, the button goes straight from 下载
        // to 打开 and the download counter reads 1.
        awaitMainTicking { button.text.toString() == "打开" }
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_download_number).text.toString())

        button.performClick()
        // Opening must start nostalgia.emu.EmuStartActivity with a "path" extra naming the
        // downloaded 25001.nes, and that file must exist on disk.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("nostalgia.emu.EmuStartActivity", started.component!!.className)
        val game = File(started.getStringExtra("path")!!)
        assertEquals("25001.nes", game.name)
        assertTrue(game.exists())

        // One listener is registered while the page is open, and destroying it through the
        // controller must leave none.
        assertEquals(1, downloadListenersOf(EmulatorDetailPageActivity::class.java))
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(EmulatorDetailPageActivity::class.java))
    }

    @Test
    fun theEmulatorTabListsTheGamesOfEachType() {
        // the device: a storage volume the user has let the app manage, the privacy policy agreed to
        ShadowEnvironment.addExternalDir("emulated")
        returningUser()
        // a link to the tab's GBA page (server class 4, the fourth type)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/main?nav=emulator&nav2=GBA"))
            .setClass(app, MainActivity::class.java)
        // MainActivity is built from the link, so the nav and nav2 query values choose the
        // emulator tab and its GBA page.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        lateinit var tab: GameEmulatorFragment
        awaitMainTicking {
            // Captures the tab fragment into tab as soon as it exists; polling goes on until its
            // late init is done.
            activity.supportFragmentManager.fragments.filterIsInstance<GameEmulatorFragment>().firstOrNull()
                ?.also { tab = it }?.isLateInitDone == true
        }
        val pager = tab.requireView().findViewById<ViewPager2>(R.id.vp_game)
        // Returns the XRecyclerView of the HomeEmulatorListFragment for that type once its late
        // init is done, or null until then.
        fun list(type: String) = tab.childFragmentManager.fragments.filterIsInstance<HomeEmulatorListFragment>()
            .firstOrNull { it.type == type && it.isLateInitDone }?.view?.findViewById<XRecyclerView>(R.id.rv_list)
        // currentItem is zero-based, so 3 is the fourth type's page; a missing or empty list
        // counts as 0 through ?:, which keeps the wait going.
        awaitMainTicking { pager.currentItem == 3 && list("4")?.childCount ?: 0 > 0 }
        // The XRecyclerView adapter wraps the real one, so getAdapter() is cast to
        // EmulatorGameAdapter to read the loaded games in order.
        assertEquals(listOf("火焰纹章 封印之剑", "恶魔城 晓月圆舞曲", "黄金太阳"),
            (list("4")!!.adapter!!.getAdapter() as EmulatorGameAdapter).games.map { it.name })

        // the first type's tab: its first page, then the next page when the list is scrolled to its end
        val nes = ArrayList<View>()
        tab.requireView().findViewById<View>(R.id.mi_type).findViewsWithText(nes, "NES", View.FIND_VIEWS_WITH_TEXT)
        nes.first().performClick()
        awaitMainTicking { pager.currentItem == 0 && list("1")?.childCount ?: 0 > 0 }
        val first = list("1")!!
        // The first page holds 10 games. Scrolling 100000 px reaches the end and loads the next
        // page, and a total of 12 means that page held 2.
        assertEquals(10, first.adapter!!.getAdapter().itemCount)
        first.scrollBy(0, 100_000)
        awaitMainTicking { first.adapter!!.getAdapter().itemCount == 12 }
        // the page after the last is empty: the list says so and stops
        awaitMainTicking {
            first.scrollBy(0, 100_000)
            texts(first).contains("没有更多数据")
        }
    }

    @Test
    fun closedEmulatorListsNoLongerListenToDownloads() {
        ShadowEnvironment.addExternalDir("emulated")
        returningUser()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/main?nav=emulator")).setClass(app, MainActivity::class.java)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Waits until at least one emulator list has registered a download listener, then requires
        // all of them gone after the activity is destroyed.
        awaitMainTicking { downloadListenersOf(HomeEmulatorListFragment::class.java) > 0 }
        controller.pause().stop().destroy()
        assertEquals(0, downloadListenersOf(HomeEmulatorListFragment::class.java))
    }

    @Test
    fun myEmulatorGamesListsTheDownloadedGamesAndLaunchesThem() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // The file for 25018 is written to the public downloads dir, so its record points at a
        // file that exists; the record for 25019 points at a file that was never created.
        val kept = File(dir, "25018.gba").apply { writeBytes(served(4096, 7)) }
        val dao = CommentLikeDao.getInstance()
        dao.saveEmulatorTask(downloaddata().apply {
            gameid = "25018"; name = "黄金太阳"; type = "GBA"; filepath = kept.absolutePath
            downurl = stub.server.baseUrl() + "/down/emu/25018.gba"
        })
        // a game whose file has since been deleted
        dao.saveEmulatorTask(downloaddata().apply {
            gameid = "25019"; name = "逆转裁判"; type = "NDS"; filepath = File(dir, "25019.nds").absolutePath
            downurl = stub.server.baseUrl() + "/down/emu/25019.nds"
        })

        val activity = Robolectric.buildActivity(MyEmulatorActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_emulator)
        awaitMainTicking { list.childCount > 0 }
        // Only the game whose file exists is shown, and the stored game list must also end up
        // holding only 25018.
        assertEquals(listOf("黄金太阳"), list.names())
        awaitMainTicking { dao.allGames().map { it.id } == listOf("25018") }

        val row = list.getChildAt(0)
        assertEquals("打开", row.findViewById<TextView>(R.id.tv_download).text.toString())
        row.findViewById<View>(R.id.tv_download).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // A GBA game opens in the com.fastemulator.gba.xw package with a "path" extra equal to the
        // kept file's absolute path.
        assertEquals("com.fastemulator.gba.xw", started.component!!.packageName)
        assertEquals(kept.absolutePath, started.getStringExtra("path"))

        // Tapping the row's body, rather than its button, opens EmulatorDetailPageActivity.
        row.findViewById<View>(R.id.cl_body).performClick()
        assertEquals(EmulatorDetailPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

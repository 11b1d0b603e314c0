/*
 * Checks the recommendation widgets under Robolectric against rules read off their views:
 * RecommendLine for each itemType, and its install buttons through a run of download states. It
 * also covers RecommendScorePager refills, RecommendScrollView's saved state, BannerAdapter's
 * blurred image and how DownloadProgressTextView draws. JUnit makes a new test object for each
 * test, so each test gets its own activity, and views are built with a context wrapped in
 * R.style.AppTheme. Layouts are compared through shape, a string of classes, ids, paddings, line
 * counts, text sizes and orientations, so a shown row can be matched to the item layout it came
 * from.
 */
package com.jaldevex.install.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BannerAdapter
import app.emulator.download.RecommendWidget.DownloadState
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.RecommendBannerData
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testing.awaitMain
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {

    /**
     * A plain Activity built and set up by Robolectric, used only as a window to show each widget
     * in.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Wraps the activity in R.style.AppTheme, so views and layouts built from this context resolve
     * attributes from that theme.
     */
    private val context = ContextThemeWrapper(activity, R.style.AppTheme)

    /**
     * Builds a game named 游戏 followed by the id, with url as its download and status set after
     * construction. A null url and status 5 are the cases the install-button test expects to show
     * 预约 and 已安装.
     */
    private fun game(id: String, url: String?, status: Int = 0) =
        GameItemData(id, "", "游戏$id", "动作", 1024, null, url, "9.$id").also { it.status = status }

    /** A RecommendLine of the given itemType, shown in the activity with the given games. */
    private fun showLine(itemType: String, games: List<GameItemData>): RecommendLine {
        // The item type goes in as an XML attribute, as a layout file would pass it, so the
        // constructor's own attribute parsing picks the type.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.itemType, itemType).build()
        val line = RecommendLine(context, attrs)
        activity.setContentView(FrameLayout(context).apply {
            addView(line, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        line.setData(games)
        // Idling the main looper lets the list lay out and bind its rows, so callers can look them
        // up by position right away.
        shadowOf(Looper.getMainLooper()).idle()
        return line
    }

    /**
     * The RecyclerView inside a RecommendLine, found by id each time rather than kept.
     */
    private fun RecommendLine.list(): RecyclerView = findViewById(R.id.rv_recommend)

    /** What a layout file decides about a view tree: classes, ids, text lines and sizes, paddings. */
    private fun shape(v: View): String = buildString {
        append(v.javaClass.simpleName).append('#').append(v.id)
        append(" pad=").append(listOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
        if (v is TextView) append(" lines=").append(v.maxLines).append(" size=").append(v.textSize)
        if (v is LinearLayout) append(" o=").append(v.orientation)
        if (v is ViewGroup) (0 until v.childCount).forEach { append('[').append(shape(v.getChildAt(it))).append(']') }
    }

    @Test
    fun eachItemTypeListsItsRowsWithItsOwnLayout() {
        // Five games are one more than the four per page and the four grid spans, so paging and
        // wrapping both show.
        val games = (1..5).map { game("$it", "http://dl/$it.apk") }
        val expected = listOf(
            Triple("normal", R.layout.item_recommend_normal, RecyclerView.HORIZONTAL),
            Triple("large", R.layout.item_recommend_large, RecyclerView.HORIZONTAL),
            Triple("multiline", R.layout.item_recommend_normal_multiline, -1),
            Triple("page", R.layout.item_recommend_page, RecyclerView.HORIZONTAL),
            Triple("score", R.layout.item_recommend_score, RecyclerView.HORIZONTAL),
            Triple("score_list", R.layout.item_recommend_score_list, RecyclerView.VERTICAL),
        )
        val inflater = LayoutInflater.from(context)
        // Each expected item layout is inflated alone, with a parent only to supply layout params,
        // to get the shape a row of that type must have.
        val shapes = expected.map { shape(inflater.inflate(it.second, FrameLayout(context), false)) }
        // If two layouts had the same shape, matching a row against them could not tell which
        // layout the line used; distinct shapes make the per-type check below meaningful.
        assertEquals("the item layouts can be told apart", shapes.size, shapes.toSet().size)

        expected.forEachIndexed { i, (type, _, orientation) ->
            val list = showLine(type, games).list()
            // The first row must have the shape of this type's item layout; a page line's first
            // row, for example, must match item_recommend_page.
            assertEquals(type, shapes[i], shape(list.getChildAt(0)))
            val manager = list.layoutManager as LinearLayoutManager
            // Orientation -1 in the table marks the grid: multiline must use a GridLayoutManager
            // and no other type may. The cast above also holds for the grid, since
            // GridLayoutManager extends LinearLayoutManager.
            assertEquals(type, orientation == -1, manager is GridLayoutManager)
            // A grid must have 4 spans; any other manager must match the table's orientation, for
            // example VERTICAL for score_list.
            if (manager is GridLayoutManager) assertEquals(4, manager.spanCount)
            else assertEquals(type, orientation, manager.orientation)
            // four games to a page: five games make two pages
            assertEquals(type, if (type == "page") 2 else 5, list.adapter!!.itemCount)
        }
    }

    @Test
    fun installButtonFollowsTheDownloadStates() {
        val url = "http://dl/1.apk"
        // Three games give the three starting texts: a URL with status 0, no URL, and status 5.
        val games = listOf(game("1", url), game("2", null), game("3", "http://dl/3.apk", status = 5))
        val line = showLine("normal", games)
        // Looks up the install button of the bound row at adapter position i; this relies on
        // showLine having laid out all three rows.
        fun button(i: Int): DownloadProgressTextView =
            line.list().findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.tv_recommend_item_install)

        assertEquals("下载", button(0).text.toString())
        assertEquals("预约", button(1).text.toString()) // no download URL
        assertEquals("已安装", button(2).text.toString())

        // A state for a shown game's URL returns true and sets that button's text. With state 0
        // the text is the progress as a percent, so 0.42f shows as 42%.
        assertTrue(line.onDownloadStateChanged(DownloadState(url, 0.42f, 0)))
        assertEquals("42%", button(0).text.toString())
        // The last DownloadState argument picks the text: 1 shows 继续, 3 shows 安装 and 2 goes back
        // to 下载.
        line.onDownloadStateChanged(DownloadState(url, -1f, 1))
        assertEquals("继续", button(0).text.toString())
        assertEquals(0.42f, games[0].progress) // a negative progress keeps the last one
        line.onDownloadStateChanged(DownloadState(url, 1f, 3))
        assertEquals("安装", button(0).text.toString())
        line.onDownloadStateChanged(DownloadState(url, -1f, 2))
        assertEquals("下载", button(0).text.toString())

        // A URL that matches no game gives false.
        assertFalse(line.onDownloadStateChanged(DownloadState("http://dl/other.apk", 0.5f, 0)))
        // Once the line is GONE, even a matching URL gives false and the button keeps 下载, so a
        // hidden line ignores download updates.
        line.visibility = View.GONE
        assertFalse(line.onDownloadStateChanged(DownloadState(url, 0.5f, 0)))
        assertEquals("下载", button(0).text.toString())
    }

    @Test
    fun aPageLineShowsEachItemInItsSlotWithItsIconAndDownload() {
        val games = (1..5).map { game("$it", "http://dl/$it.apk") }
        val line = showLine("page", games.take(2))
        val slots = listOf(R.id.item0, R.id.item1, R.id.item2, R.id.item3)
        // Each page row holds four slots: i shr 2 picks the row and i and 3 picks the slot id in
        // it. Index 4, the fifth game, gives row 1 and item0.
        fun slot(i: Int): View = line.list().findViewHolderForAdapterPosition(i shr 2)!!.itemView.findViewById(slots[i and 3])
        // LayoutParams width above 0 rules out MATCH_PARENT and WRAP_CONTENT, which are negative,
        // so the icon has a set size.
        assertTrue(slot(0).findViewById<View>(R.id.iv_icon).layoutParams.width > 0)
        // With only two games, the third slot of the first page is hidden rather than left blank.
        assertEquals(View.GONE, slot(2).visibility)

        // Refilling with five games must show slot 2 again, so a slot hidden for a shorter list
        // becomes visible on rebind.
        line.setData(games)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, slot(2).visibility)
        assertEquals("游戏3", slot(2).findViewById<TextView>(R.id.tv_name).text.toString())
        // In a page row the download text of the matching slot changes, slot 1 for game 2, not one
        // button for the whole row.
        assertTrue(line.onDownloadStateChanged(DownloadState("http://dl/2.apk", 0.42f, 0)))
        assertEquals("42%", slot(1).findViewById<TextView>(R.id.tv_download).text.toString())
    }

    @Test
    fun aLineSwitchedToAnotherTypeListsItsRowsThatWay() {
        val line = showLine("normal", (1..5).map { game("$it", "http://dl/$it.apk") })
        // Changing the type after setData must swap the layout manager and inflate rows from the
        // multiline layout, not keep the normal ones.
        line.setItemType(RecommendLine.ItemType.MULTILINE)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(line.list().layoutManager is GridLayoutManager)
        val multiline = LayoutInflater.from(context).inflate(R.layout.item_recommend_normal_multiline, FrameLayout(context), false)
        assertEquals(shape(multiline), shape(line.list().getChildAt(0)))
    }

    @Test
    fun aScorePagerShowsTheCellsALongerListFills() {
        // The pager is filled with two games and then five, to check that item2, the third cell,
        // hidden for the shorter list, is shown and filled again.
        val pager = RecommendScorePager(context)
        activity.setContentView(pager)
        val games = (1..5).map { game("$it", "http://dl/$it.apk") }
        pager.setData(games.take(2))
        shadowOf(Looper.getMainLooper()).idle()
        pager.setData(games)
        shadowOf(Looper.getMainLooper()).idle()
        val cell = pager.findViewById<View>(R.id.item2)
        assertEquals(View.VISIBLE, cell.visibility)
        assertEquals("游戏3", cell.findViewById<TextView>(R.id.tv_recommend_item_name).text.toString())
    }

    @Test
    fun aScrollViewKeepsItsIconsThroughARestoreAfterProcessDeathAndMovesAgainAfterAPause() {
        val icons = List(3) { Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888) }
        // Each call builds a new view with three icons, laid out at 300 by 150 so it can draw. The
        // id 7 is needed because saveHierarchyState only stores the state of views that have an
        // id.
        fun scroll() = RecommendScrollView(context).apply { id = 7; setData(icons); layout(0, 0, 300, 150) }
        // after process death the saved state comes back through a parcel
        val saved = SparseArray<Parcelable>().also { scroll().saveHierarchyState(it) }
        // setDataPosition(0) rewinds the parcel, so readParcelable below reads back what was just
        // written.
        val parcel = Parcel.obtain().apply { writeParcelable(saved[7], 0); setDataPosition(0) }
        val restored = scroll()
        restored.restoreHierarchyState(SparseArray<Parcelable>().apply {
            // RecommendScrollView's class loader is passed so the view's own saved-state class can
            // be found when the state is read from the parcel.
            put(7, parcel.readParcelable(RecommendScrollView::class.java.classLoader))
        })
        var icon = 0
        // This canvas counts drawBitmap calls with a RectF destination; a count above zero shows
        // the restored view draws its icons.
        restored.draw(object : Canvas() {
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) { icon++ }
        })
        assertTrue(icon > 0)

        // The invalidation flag is cleared between pause and start, so only start can set it; the
        // view must ask to be redrawn when it starts again.
        restored.pause()
        shadowOf(restored).clearWasInvalidated()
        restored.start()
        assertTrue(shadowOf(restored).wasInvalidated())
    }

    /**
     * Native graphics mode gives real pixel data, which the PNG compress, getPixel and the blur
     * below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aBannerImageShownAgainIsBlurredOnlyOnce() {
        // black on the left, white on the right
        val file = File.createTempFile("banner", ".png")
        // A 200 by 100 image, black up to x = 100 and white from there, so blurring mixes colours
        // near that edge.
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.BLACK) }.drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.WHITE })
        // Written to a temporary PNG so the banner gets it by file path.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val adapter = BannerAdapter()
        val parent = FrameLayout(context).also { activity.setContentView(it) }
        // Each call inflates a new page and view holder, binds the same banner data and waits
        // until the image view shows the loaded bitmap.
        fun show(): Bitmap {
            val page = LayoutInflater.from(context).inflate(R.layout.layout_main_recommend_banner_item, parent, false)
            val holder = adapter.createViewHolder(parent, page, 0)
            parent.removeAllViews()
            parent.addView(page, 200, 100)
            adapter.bindData(holder, RecommendBannerData("1", file.path, null, "标题", null, null, null), 0, 1)
            val image = page.findViewById<ImageView>(R.id.iv_banner_item)
            // Waits for a drawable that is a 200-wide bitmap with a black pixel at (0, 0).
            awaitMain { (image.drawable as? BitmapDrawable)?.bitmap?.run { width == 200 && getPixel(0, 0) == Color.BLACK } == true }
            return (image.drawable as BitmapDrawable).bitmap
        }
        // Pixel (90, 99) is 10 pixels left of the black and white edge, where a blur changes the
        // colour. The second showing must give the same pixel, so a banner image shown again is
        // not blurred a second time.
        val blurred = show().getPixel(90, 99)
        assertEquals(blurred, show().getPixel(90, 99))
    }

    @Test
    fun progressTextFillsInProgressColoursThenFinishColours() {
        // Gives each phase its own colours: blue text on light blue while progressing, white text
        // on green when finished.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.progressingTextColor, "#FF0000FF")
            .addAttribute(R.attr.progressingBackgroundColor, "#330000FF")
            .addAttribute(R.attr.finishTextColor, "#FFFFFFFF")
            .addAttribute(R.attr.finishBackgroundColor, "#FF00AA00")
            .build()
        val view = DownloadProgressTextView(context, attrs)
        // Lays the view out 200 wide, so the filled width can be taken as a fraction of the
        // rounded rect's right edge.
        view.layout(0, 0, 200, 40)
        val fills = mutableListOf<Pair<Float, Int>>()
        // Records the right edge of the last clip and, for each rounded rect, the clip's right
        // edge over the rect's right edge with the paint colour. For example, a clip at 84 on a
        // rect ending at 200 gives 0.42.
        val canvas = object : Canvas() {
            var clipRight = 0f
            override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean {
                clipRight = right
                return true
            }
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
                fills.add(clipRight / rect.right to paint.color)
            }
        }

        // At 42 the text takes the progressing colour, and the fill takes the progressing
        // background over 42% of the width.
        view.setProgress(42)
        view.draw(canvas)
        assertEquals(0xFF0000FF.toInt(), view.currentTextColor)
        assertEquals(0.42f, fills.last().first, 0.001f)
        assertEquals(0x330000FF, fills.last().second)

        // At 100 both text and fill switch to the finish colours, and the fill covers the whole
        // width.
        view.setProgress(100)
        view.draw(canvas)
        assertEquals(0xFFFFFFFF.toInt(), view.currentTextColor)
        assertEquals(1f, fills.last().first, 0.001f)
        assertEquals(0xFF00AA00.toInt(), fills.last().second)
    }
}

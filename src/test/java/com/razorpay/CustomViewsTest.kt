/*
 * Robolectric tests of CustomViews.getViewToDisplayAppList, which turns a list of
 * ApplicationDetails into a view of app rows. The cases cover null for empty or null input, a
 * vertical LinearLayout with a header row, and a four-column GridLayout when grid mode is asked
 * for with several apps. Each row is expected to carry its package name as tag, which the shared
 * click listener records.
 */
package com.razorpay

import android.graphics.Bitmap
import android.util.Base64
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Holds the tag of the last view clicked through listener; it stays null until a click.
     */
    private var clicked: Any? = null
    private val listener = View.OnClickListener { clicked = it.tag }
    /**
     * A real 2x2 PNG encoded as a Base64 data URI with no line breaks, so its icon decodes.
     */
    private val icon = ByteArrayOutputStream().let {
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        "data:image/png;base64," + Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
    }

    private fun apps(vararg apps: ApplicationDetails) = arrayListOf(*apps)

    /**
     * Reads the app_name text of each child from index from onward; pass 1 to skip a header row.
     */
    private fun names(view: View, from: Int = 0) = (view as android.view.ViewGroup).let { group ->
        (from until group.childCount).map { (group.getChildAt(it).findViewById<TextView>(R.id.app_name))!!.text.toString() }
    }

    @Test
    fun noAppsGiveNoView() {
        assertNull(CustomViews.getViewToDisplayAppList(context, apps(), true, 1080, listener))
        assertNull(CustomViews.getViewToDisplayAppList(context, null, false, 1080, listener))
    }

    @Test
    fun listShowsHeaderThenAppsWithIconlessLastAndBadOrNamelessDropped() {
        val list = CustomViews.getViewToDisplayAppList(
            context,
            apps(
                ApplicationDetails("NoIcon", "pkg.noicon", null),
                ApplicationDetails("Bad", "pkg.bad", "bm90IGFuIGltYWdl"),
                ApplicationDetails(null, "pkg.nameless", icon),
                ApplicationDetails("Pay", "pkg.pay", icon)
            ),
            false, 1080, listener, "Pay with"
        ) as LinearLayout
        assertEquals(LinearLayout.VERTICAL, list.orientation)
        assertEquals("Pay with", list.getChildAt(0).findViewById<TextView>(R.id.text_view)!!.text.toString())
        // Input has NoIcon first, but rows with icons come before iconless ones; Bad and the
        // nameless entry yield no row.
        assertEquals(listOf("Pay", "NoIcon"), names(list, 1))
        // Child 1 is the first app row after the header, so the click must report Pay's package.
        list.getChildAt(1).performClick()
        assertEquals("pkg.pay", clicked)
    }

    @Test
    fun gridOnlyForSeveralApps() {
        val one = CustomViews.getViewToDisplayAppList(context, apps(ApplicationDetails("A", "pkg.a", icon)), true, 1080, listener)
        // Compares the exact class, so one app in grid mode must give a plain LinearLayout, not a
        // GridLayout or a subclass.
        assertEquals(LinearLayout::class.java, one!!.javaClass)
        val grid = CustomViews.getViewToDisplayAppList(
            context, apps(ApplicationDetails("A", "pkg.a", null), ApplicationDetails("B", "pkg.b", icon)), true, 1080, listener
        ) as GridLayout
        assertEquals(4, grid.columnCount)
        // The iconless A is again placed after B, and the tag check at 161 shows tags follow the
        // reordered rows.
        assertEquals(listOf("B", "A"), names(grid))
        assertEquals("pkg.a", grid.getChildAt(1).tag)
    }
}

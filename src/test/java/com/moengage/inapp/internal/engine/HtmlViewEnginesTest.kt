/*
 * Checks the views the two HTML in-app engines build on a 1000x2000 device with a 60 status bar
 * and 90 navigation bar. The pop-up engine returns a full-width RelativeLayout holding a WebView
 * loaded with the payload HTML. It uses the campaign's asset folder as base URL and removes itself
 * on a back key press. The nudge engine sizes its view as percentages of the device and places it
 * by position, adding a bar to the matching margin. It rejects ANY.
 */
package com.moengage.inapp.internal.engine

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.HtmlCampaignPayload
import com.moengage.inapp.internal.model.HtmlNudgeCampaignPayload
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.style.HtmlNudgeStyle
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.model.enums.InAppPosition
import com.quatavan.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HtmlViewEnginesTest {
    private lateinit var activity: Activity
    /**
     * Device size, then status bar and navigation bar heights, in pixels.
     */
    private val meta = ViewCreationMeta(ViewDimension(1000, 2000), 60, 90)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun sdk(id: String) = SdkInstance(InstanceMeta(id), "http://127.0.0.1")

    @Test
    fun htmlInAppShowsCampaignPageBelowStatusBarAndBackDismisses() {
        val sdk = sdk("views-html-inapp")
        val payload = HtmlCampaignPayload("c-html", "POP_UP", "<p>hi</p>", Margin(0.0, 0.0, 5.0, 0.0))
        val view = HtmlInAppViewEngine(activity, sdk, payload, meta).createInApp() as RelativeLayout
        val lp = view.layoutParams as RelativeLayout.LayoutParams
        assertEquals(1000, lp.width)
        // Margin's third value is the top: 5% of 2000 = 100, plus the 60 status bar.
        assertEquals(60 + 100, lp.topMargin)
        val load = shadowOf(view.getChildAt(0) as WebView).lastLoadDataWithBaseURL
        assertEquals("<p>hi</p>", load.data)
        assertEquals("file://${InAppFileManager(activity, sdk).getHtmlAssetsPath("c-html")}/", load.baseUrl)

        // The view is attached and the looper idled before any key event, so removal on back can
        // be seen through the view's parent.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // Back on key up and other keys are not consumed and leave the view attached.
        assertFalse(view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertFalse(view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.parent != null)
        // Only back on key down is consumed. After the looper runs, the view has no parent.
        assertTrue(view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(view.parent)
    }

    @Test
    fun htmlNudgeSizedByStyleAndPlacedByPositionAndOrientation() {
        val sdk = sdk("views-html-nudge")
        fun params(position: InAppPosition): FrameLayout.LayoutParams {
            // Width 50% of 1000 = 500 and height 20% of 2000 = 400. Margin values are left 10% of
            // 1000 = 100, right 0, top 5% of 2000 = 100 and bottom 2% of 2000 = 40.
            val style = HtmlNudgeStyle(50.0, 20.0, Margin(10.0, 0.0, 5.0, 2.0))
            val payload = HtmlNudgeCampaignPayload("c-nudge", "NON_INTRUSIVE", "<p/>", 7, style, position)
            val view = HtmlNudgeViewEngine(RuntimeEnvironment.getApplication(), sdk, payload, meta).createInApp()
            assertEquals(7, view.id)
            return view.layoutParams as FrameLayout.LayoutParams
        }
        // margins as [left, top, right, bottom]
        fun FrameLayout.LayoutParams.margins() = listOf(leftMargin, topMargin, rightMargin, bottomMargin)

        val top = params(InAppPosition.TOP)
        assertEquals(listOf(500, 400), listOf(top.width, top.height))
        // TOP adds the 60 status bar to the top margin.
        assertEquals(listOf(100, 100 + 60, 0, 40), top.margins())
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, top.gravity)
        val bottom = params(InAppPosition.BOTTOM)
        // BOTTOM adds the 90 navigation bar to the bottom margin instead.
        assertEquals(listOf(100, 100, 0, 40 + 90), bottom.margins())
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, bottom.gravity)
        assertEquals(Gravity.BOTTOM or Gravity.START, params(InAppPosition.BOTTOM_LEFT).gravity)
        assertEquals(Gravity.BOTTOM or Gravity.END, params(InAppPosition.BOTTOM_RIGHT).gravity)
        // ANY gives no placement, so creation throws.
        assertThrows(CouldNotCreateViewException::class.java) { params(InAppPosition.ANY) }

        // The landscape qualifier holds for the rest of this test.
        RuntimeEnvironment.setQualifiers("+land")
        // In landscape, the 90 goes to the left margin for TOP and to the right margin for
        // BOTTOM_RIGHT, no longer to the bottom.
        assertEquals(listOf(100 + 90, 100 + 60, 0, 40), params(InAppPosition.TOP).margins())
        assertEquals(listOf(100, 100, 90, 40), params(InAppPosition.BOTTOM_RIGHT).margins())
    }
}

/*
 * Builds each native in-app widget type through its widget class and checks the Android view it
 * returns. The widgets are text, button, rating, custom rating, close button and video, and the
 * checks cover size, margins, padding, gravity, colours and behaviour. meta gives each test its
 * own SDK instance and campaign on a 1000x2000 device, with an optional display size on the
 * primary container. widget wraps a view type, content and style into an InAppWidget. Every create
 * call also gets cut, whose 100 width, and for video its 50 height, some expectations subtract.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color as AColor
import android.graphics.drawable.*
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.*
import com.moengage.inapp.internal.model.actions.RatingChangeAction
import com.moengage.inapp.internal.model.actions.SetTextAction
import com.moengage.inapp.internal.model.customrating.CustomRatingComponent
import com.moengage.inapp.internal.model.customrating.RatingIcon
import com.moengage.inapp.internal.model.enums.*
import com.moengage.inapp.internal.model.style.*
import com.moengage.inapp.internal.repository.InAppFileManager
import com.moengage.inapp.internal.widgets.ratingbar.MoERatingBar
import com.moengage.inapp.model.enums.ActionType
import com.moengage.inapp.model.enums.InAppPosition
import com.quatavan.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val temp = TemporaryFolder()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val red = Color(255, 0, 0)
    private val green = Color(0, 255, 0)
    private val blue = Color(0, 0, 255)
    private val noMargin = Margin(0.0, 0.0, 0.0, 0.0)
    private val noPadding = Padding(0.0, 0.0, 0.0, 0.0)
    /**
     * The dimension passed as the part to exclude; expected widths subtract its 100 and the
     * video's height subtracts its 50.
     */
    private val cut = ViewDimension(100, 50)

    // A 1000x2000 device; the campaign's primary container has the given display size.
    private fun meta(id: String, template: String = "POP_UP", size: DisplaySize? = null) = WidgetBuilderMeta(
        activity, SdkInstance(InstanceMeta("views-widget-$id"), "http://127.0.0.1"),
        ViewCreationMeta(ViewDimension(1000, 2000), 60, 90),
        NativeCampaignPayload("c-$id", template, InAppPosition.BOTTOM,
            InAppContainer(ContainerStyle(50.0, 80.0, noMargin, noPadding, null, null, size))),
        2f
    )

    private fun widget(type: ViewType, content: String?, style: InAppStyle) = InAppWidget(type, InAppComponent(content, style))

    /**
     * Every widget here gets margin-capable params, so the cast lets size and margins be read
     * uniformly.
     */
    private fun View.lp() = layoutParams as ViewGroup.MarginLayoutParams

    @Test
    fun textWidgetStyledFromPayload() {
        val focused = mutableListOf<View>()
        // The first two values are height 10% and width 50%. Margin and Padding are left, right,
        // top, bottom: margins 1%, 3% of 1000 and 2%, 4% of 2000; padding 2% of 1000 left and 1%
        // of 2000 top.
        val style = TextStyle(10.0, 50.0, Margin(1.0, 2.0, 3.0, 4.0), Padding(2.0, 0.0, 1.0, 0.0), Font("none", 14f, red),
            Background(blue), null, ViewAlignment.START, 2, FocusedStateTextStyle(green, null, null), Visibility.INVISIBLE, ViewAlignment.END)
        // A focused style is set, so the callback receives the text view; the later widgets have
        // none and add nothing.
        val text = TextWidget(meta("text")) { focused += it }.create(widget(ViewType.TEXT, "Hello", style), Orientation.VERTICAL, cut)
        assertEquals("Hello", text.text.toString())
        assertFalse(text.isAllCaps)
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, activity.resources.displayMetrics), text.textSize, 0.01f)
        assertEquals(AColor.RED, text.currentTextColor)
        assertEquals(AColor.GREEN, text.textColors.getColorForState(intArrayOf(android.R.attr.state_focused), 0))
        // Padding works out as 2% of 1000 = 20 left and 1% of 2000 = 20 top, with right and bottom
        // 0.
        assertEquals(listOf(20, 20, 0, 0), listOf(text.paddingLeft, text.paddingTop, text.paddingRight, text.paddingBottom))
        val lp = text.layoutParams as LinearLayout.LayoutParams
        // Width is 50% of 1000 = 500 less cut's 100 = 400, and height wraps. Margins are 10, 60,
        // 20 and 80 from the 1, 3, 2 and 4 percentages.
        assertEquals(listOf(500 - 100, ViewGroup.LayoutParams.WRAP_CONTENT, 10, 60, 20, 80),
            listOf(lp.width, lp.height, lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin))
        assertEquals(Gravity.END, lp.gravity)
        // The style's START alignment becomes the text gravity with CENTER. The later END
        // alignment becomes the layout gravity.
        assertEquals(Gravity.CENTER or Gravity.START, text.gravity)
        assertEquals(AColor.BLUE, (text.background as GradientDrawable).color!!.defaultColor)
        assertEquals(listOf(2, View.INVISIBLE), listOf(text.maxLines, text.visibility))
        assertEquals(TextUtils.TruncateAt.END, text.ellipsize)
        assertEquals(listOf<View>(text), focused)

        // Without alignment: centred, except plain text of a non-intrusive template; no focus style, no line cap.
        val plain = TextStyle(10.0, 50.0, noMargin, noPadding, Font("none", 14f, red), null, null, null)
        val nonIntrusive = TextWidget(meta("text2", "NON_INTRUSIVE")) { focused += it }
        // FEEDBACK_TEXT is centred even in a non-intrusive template.
        assertEquals(Gravity.CENTER, nonIntrusive.create(widget(ViewType.FEEDBACK_TEXT, "a", plain), Orientation.HORIZONTAL, cut).gravity)
        val body = nonIntrusive.create(widget(ViewType.TEXT, "b", plain), Orientation.HORIZONTAL, cut)
        // Plain TEXT in a non-intrusive template keeps TextView's default gravity and is centred
        // vertically in its horizontal parent.
        assertEquals(TextView(activity).gravity, body.gravity)
        assertEquals(Gravity.CENTER_VERTICAL, (body.layoutParams as LinearLayout.LayoutParams).gravity)
        // With no line cap in the style, maxLines stays at TextView's default Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, body.maxLines)
        assertEquals(1, focused.size)
    }

    @Test
    fun buttonWidgetSizeAndFocusedBackground() {
        val focused = mutableListOf<View>()
        // The first two values are height 1% and width 40%. The minHeight argument and a green
        // focused background vary with the test.
        fun style(minHeight: Double) = ButtonStyle(1.0, 40.0, noMargin, noPadding, Font("none", 12f, red), Background(blue),
            Border(red, 2.0, 1.0), null, minHeight, FocusedStateTextStyle(null, Background(green), null))
        fun button(m: WidgetBuilderMeta, minHeight: Double) =
            ButtonWidget(m) { focused += it }.create(widget(ViewType.BUTTON, "Go", style(minHeight)), Orientation.VERTICAL, cut)
        fun size(v: View) = listOf(v.lp().width, v.lp().height)

        // MINIMISED gives MATCH_PARENT width, and the height follows the 200 minHeight.
        val full = button(meta("button", size = DisplaySize.MINIMISED), 200.0)
        assertEquals(listOf(ViewGroup.LayoutParams.MATCH_PARENT, 200), size(full))
        assertEquals(Gravity.CENTER, (full as TextView).gravity)
        // The background is a StateListDrawable: the focused state shows the green focused
        // background and the empty state the blue one.
        val background = full.background as StateListDrawable
        background.state = intArrayOf(android.R.attr.state_focused)
        assertEquals(AColor.GREEN, (background.current as GradientDrawable).color!!.defaultColor)
        background.state = intArrayOf()
        assertEquals(AColor.BLUE, (background.current as GradientDrawable).color!!.defaultColor)
        assertEquals(listOf(full), focused)

        // No display size: the style's width (less toExclude only when non-intrusive) and height.
        assertEquals(listOf(400 - 100, 20), size(button(meta("button2", "NON_INTRUSIVE"), 0.0)))
        // POP_UP keeps the full 400 width.
        assertEquals(listOf(400, 20), size(button(meta("button3"), 0.0)))
    }

    @Test
    fun ratingWidgetStarsAndCustomIcons() {
        // Width 50% of 1000 = 500, five red stars. The 20 in the style gives a 40 pixel height.
        val stars = RatingStyle(0.0, 50.0, noMargin, noPadding, null, 20.0, 5, red, true)
        val bar = RatingWidget(meta("rating"), ViewType.RATING, View(activity))
            .create(widget(ViewType.RATING, null, stars), Orientation.VERTICAL, cut) as MoERatingBar
        assertEquals(listOf(5, 500, 40), listOf(bar.numStars, bar.lp().width, bar.lp().height))
        // Half-star steps, and the bar takes input.
        assertEquals(0.5f, bar.stepSize, 0f)
        assertFalse(bar.isIndicator)

        val label = TextView(activity).apply { id = 42 }
        val inApp = LinearLayout(activity).apply { addView(label) }
        // Icons exist for ratings 1 and 3 only. The rating-change action sets the text of the view
        // with id 42 in inApp.
        val icons = mapOf(1 to RatingIcon("bad", ColorDrawable()), 3 to RatingIcon("great", ColorDrawable()))
        val custom = InAppWidget(ViewType.CUSTOM_RATING,
            CustomRatingComponent(null, CustomRatingStyle(0.0, 50.0, noMargin, noPadding, null, 10.0, 3), icons),
            listOf(RatingChangeAction(ActionType.RATING_CHANGE, listOf(SetTextAction(ActionType.SET_TEXT, 42)))))
        val customBar = RatingWidget(meta("rating2"), ViewType.CUSTOM_RATING, inApp).create(custom, Orientation.VERTICAL, cut)
            as RatingBar
        // Three icons, and the style's 10 gives a 20 pixel height.
        assertEquals(listOf(3, 20), listOf(customBar.numStars, customBar.lp().height))
        customBar.rating = 3f
        shadowOf(Looper.getMainLooper()).idle()
        // Rating 3 has an icon, so its label "great" is shown.
        assertEquals("great", label.text.toString())
        customBar.rating = 2f
        shadowOf(Looper.getMainLooper()).idle()
        // Rating 2 has no icon, so the label keeps its last text.
        assertEquals("great", label.text.toString())
    }

    @Test
    fun closeButtonUsesCampaignImageElseBundledIcon() {
        // Builds a close button for the given image URI and expects an ImageView.
        fun icon(content: String?) = CloseButtonWidget(meta("close"))
            .create(widget(ViewType.CLOSE_BUTTON, content, InAppStyle(0.0, 0.0, noMargin, noPadding)), Orientation.VERTICAL, cut) as ImageView
        fun ImageView.bitmap() = (drawable as BitmapDrawable).bitmap

        val png = temp.newFile("close.png")
        // Writes a 4x4 solid red PNG for the widget to load.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(AColor.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val custom = icon("file://$png")
        // The campaign image is scaled to 48x48 and stays red at the centre pixel.
        assertEquals(listOf(48, 48, AColor.RED), custom.bitmap().let { listOf(it.width, it.height, it.getPixel(24, 24)) })
        // Params are 84 square with padding 12 on every side, and the view is clickable.
        assertEquals(listOf(84, 84), listOf(custom.lp().width, custom.lp().height))
        assertEquals(listOf(12, 12, 12, 12), listOf(custom.paddingLeft, custom.paddingTop, custom.paddingRight, custom.paddingBottom))
        assertTrue(custom.isClickable)

        // Without content, or with a missing file, the icon falls back to the bundled close
        // drawable, scaled the same way to 48x48.
        val bundled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.resources, R.drawable.moengage_inapp_close), 48, 48, true)
        assertTrue(icon(null).bitmap().sameAs(bundled))
        assertTrue(icon("file://${temp.root}/missing.png").bitmap().sameAs(bundled))
    }

    @Test
    fun videoWidgetPlaysCampaignCopyUntilContainerLeavesAndNeedsTheVideo() {
        val m = meta("video")
        // A small file named clip.mp4. The widget only copies it and points the view at it.
        val source = File(temp.root, "clip.mp4").apply { writeText("video") }
        val container = RelativeLayout(activity)
        val style = InAppStyle(25.0, 50.0, noMargin, noPadding)
        fun video(content: String?) = VideoWidget(m, container).create(widget(ViewType.VIDEO, content, style), Orientation.VERTICAL, cut)
        val video = video("file://$source") as VideoView
        // The widget copies the file into the campaign's HTML assets folder and plays that copy,
        // not the source.
        val copy = File(InAppFileManager(activity, m.sdkInstance).getHtmlAssetsPath("c-video"), "clip.mp4")
        assertEquals("video", copy.readText())
        assertEquals(copy.absolutePath, shadowOf(video).videoPath)
        // Width is 50% of 1000 less 100, and height is 25% of 2000 less 50.
        assertEquals(listOf(500 - 100, 500 - 50), listOf(video.lp().width, video.lp().height))
        // Playback starts as soon as the view is created.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Adding and then removing the container detaches it, and that must stop playback.
        content.addView(container)
        content.removeView(container)
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        // A missing file and absent content both fail with VideoNotFoundException.
        assertThrows(VideoNotFoundException::class.java) { video("file://${temp.root}/missing.mp4") }
        assertThrows(VideoNotFoundException::class.java) { video(null) }
    }
}

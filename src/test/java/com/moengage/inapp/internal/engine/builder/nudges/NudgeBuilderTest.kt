/*
 * Checks how NudgeBuilder sizes and places a native nudge's primary container on a 1000x2000
 * device. place builds a campaign around one ContainerStyle, calls setPrimaryContainerDimensions
 * and returns the container's FrameLayout params. The ViewDimension passed in is also updated in
 * place in the fullscreen case. Cases cover FULLSCREEN, MINIMISED, no display size and several
 * positions. They also check that ANY throws and leaves existing params untouched.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.InAppContainer
import com.moengage.inapp.internal.model.Margin
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.Padding
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.style.ContainerStyle
import com.moengage.inapp.model.enums.InAppPosition
import com.quatavan.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NudgeBuilderTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val sdk = SdkInstance(InstanceMeta("views-nudge-builder"), "http://127.0.0.1")

    // Sets the container's params for a 1000x2000 device (status bar 60, navigation bar 90), margins 5%/2%.
    private fun place(size: DisplaySize?, position: InAppPosition, dimension: ViewDimension, container: RelativeLayout = RelativeLayout(activity)): FrameLayout.LayoutParams {
        // Margin is left, right, top, bottom: 5% of 1000 = 50 on each side, and 2% of 2000 = 40
        // above and below.
        val style = ContainerStyle(30.0, 60.0, Margin(5.0, 5.0, 2.0, 2.0), Padding(0.0, 0.0, 0.0, 0.0), null, null, size)
        val payload = NativeCampaignPayload("c-nudge", "NON_INTRUSIVE", position, InAppContainer(style))
        val meta = WidgetBuilderMeta(activity, sdk, ViewCreationMeta(ViewDimension(1000, 2000), 60, 90), payload, 1f)
        NudgeBuilder(meta).setPrimaryContainerDimensions(container, style, dimension)
        return container.layoutParams as FrameLayout.LayoutParams
    }

    private fun FrameLayout.LayoutParams.sizeAndMargins() =
        listOf(width, height, leftMargin, topMargin, rightMargin, bottomMargin)

    @Test
    fun primaryContainerSizedByDisplaySizePlacedByPositionAndAnyRejected() {
        // FULLSCREEN overwrites this dimension. Width is 1000 less 50+50 = 900, and height is 2000
        // less 40+40 and the 60 status bar = 1860.
        val full = ViewDimension(1, 1)
        val fullParams = place(DisplaySize.FULLSCREEN, InAppPosition.BOTTOM, full)
        assertEquals(listOf(900, 2000 - 80 - 60), listOf(full.width, full.height))
        // Height is MATCH_PARENT. The top margin gains the status bar (40+60) and, for BOTTOM, the
        // bottom margin gains the navigation bar (40+90).
        assertEquals(listOf(900, FrameLayout.LayoutParams.MATCH_PARENT, 50, 40 + 60, 50, 40 + 90), fullParams.sizeAndMargins())
        // The expected gravity ORs TOP into the position's BOTTOM and CENTER_HORIZONTAL.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL or Gravity.TOP, fullParams.gravity)

        // MINIMISED keeps the given 600 width and wraps its height.
        val minimised = place(DisplaySize.MINIMISED, InAppPosition.TOP, ViewDimension(600, 300))
        // TOP adds the status bar once for the position and once for the display size.
        assertEquals(listOf(600, FrameLayout.LayoutParams.WRAP_CONTENT, 50, 40 + 60 + 60, 50, 40), minimised.sizeAndMargins())
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, minimised.gravity)

        // With no display size, only the position changes the margins: BOTTOM_RIGHT adds 90 to the
        // bottom and aligns to END.
        val plain = place(null, InAppPosition.BOTTOM_RIGHT, ViewDimension(600, 300))
        assertEquals(listOf(600, FrameLayout.LayoutParams.WRAP_CONTENT, 50, 40, 50, 40 + 90), plain.sizeAndMargins())
        assertEquals(Gravity.BOTTOM or Gravity.END, plain.gravity)
        assertEquals(Gravity.BOTTOM or Gravity.START, place(null, InAppPosition.BOTTOM_LEFT, ViewDimension(600, 300)).gravity)

        // Params set beforehand must still be the same object after the failed placement, so ANY
        // throws before new params are assigned.
        val container = RelativeLayout(activity)
        val before = FrameLayout.LayoutParams(1, 1)
        container.layoutParams = before
        assertThrows(CouldNotCreateViewException::class.java) {
            place(DisplaySize.MINIMISED, InAppPosition.ANY, ViewDimension(600, 300), container)
        }
        assertSame(before, container.layoutParams)
    }
}

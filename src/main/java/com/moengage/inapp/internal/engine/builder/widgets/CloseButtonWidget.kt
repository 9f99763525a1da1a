/*
 * Builds the close button of an in-app message as a clickable ImageView. It takes the icon from
 * the widget's content through InAppFileManager, or else from the bundled drawable, scales it to a
 * 24-unit square and puts it in a 42-unit square cell with 6-unit padding, all multiplied by the
 * density scale.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.R
import com.moengage.inapp.internal.engine.getScaledBitmap
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager

internal class CloseButtonWidget(widgetBuilderMeta: WidgetBuilderMeta) : BaseWidget(widgetBuilderMeta) {

    private val tag = "InApp_8.8.1_CloseButtonWidget"

    override fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log {
            tag + " create() : Will create close button." + widget
        }
        // Falls back to the bundled close icon when no custom image is available.
        val iconBitmap: Bitmap? = widget.component.content?.let {
            // If this lookup returns null, the bundled icon is used as well, not only when content
            // is null.
            InAppFileManager(
                widgetBuilderMeta.context,
                widgetBuilderMeta.sdkInstance
            ).getImageFromUrl(
                widgetBuilderMeta.context,
                it, widgetBuilderMeta.payload.campaignId
            )
        } ?: BitmapFactory.decodeResource(
            widgetBuilderMeta.context.resources,
            R.drawable.moengage_inapp_close
        )

        // toInt truncates, so a densityScale of 1.5 gives 63 pixels and 2.0 gives 84.
        val buttonSize = (42 * widgetBuilderMeta.densityScale).toInt()

        // With 6 units of padding on each side, the 42-unit cell leaves 30 units inside, so the
        // 24-unit icon fits without being clipped.
        val imageIconSize = (24 * widgetBuilderMeta.densityScale).toInt()
        val imageView = ImageView(widgetBuilderMeta.context)

        imageView.setImageBitmap(
            iconBitmap?.run {
                widgetBuilderMeta.sdkInstance.logger.log {
                    tag + " create(): scaling close button."
                }
                getScaledBitmap(
                    iconBitmap,
                    ViewDimension(width = imageIconSize, height = imageIconSize)
                )
            }
        )

        val layoutParams = RelativeLayout.LayoutParams(buttonSize, buttonSize)

        val padding = (6 * widgetBuilderMeta.densityScale).toInt()
        imageView.setPadding(padding, padding, padding, padding)

        imageView.layoutParams = layoutParams
        // Makes the view clickable so it takes touch events.
        imageView.isClickable = true

        widgetBuilderMeta.sdkInstance.logger.log {
            tag + " create() : widget: " + widget + " creation completed"
        }

        return imageView
    }
}

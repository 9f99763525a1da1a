/*
 * Builds the video element of an in-app nudge. It hands the widget to a VideoNudgeBuilder along
 * with the nudge's primary container and returns whatever view that builder creates.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.view.View
import android.widget.RelativeLayout
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.builder.nudges.VideoNudgeBuilder
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import java.io.IOException

/**
 * Builder class responsible for creation of video view.
 *
 * @param widgetBuilderMeta meta containing information for building the widget
 * @param primaryContainer for the current nudge
 */
internal class VideoWidget(
  widgetBuilderMeta: WidgetBuilderMeta,
  private val primaryContainer: RelativeLayout
) : BaseWidget(widgetBuilderMeta) {

  private val tag = "InApp_8.8.1_VideoWidget"

  /**
   * Failures from the builder reach the caller unchanged. View-creation, missing-video and I/O
   * errors are declared here rather than caught.
   */
  @Throws(CouldNotCreateViewException::class, VideoNotFoundException::class, IOException::class)
  override fun create(
    widget: InAppWidget,
    parentOrientation: Orientation,
    toExclude: ViewDimension
  ): View {
    widgetBuilderMeta.sdkInstance.logger.log {
      "$tag create(): will create video view"
    }

    // A new builder is made on each call. primaryContainer comes from the constructor, and
    // parentOrientation and toExclude are passed through unchanged.
    return VideoNudgeBuilder(widgetBuilderMeta, widget).createView(
      parentOrientation,
      primaryContainer,
      toExclude
    )
  }
}

/*
 * Turns a video widget into a playing VideoView: the widget's content is taken as a URL,
 * InAppFileManager resolves it to a file in the campaign's folder (downloading it first when
 * absent, so this call can block on the network), and the widget style sized against the device
 * dimensions gives the view's size. Playback starts at once and is stopped through a listener on
 * the container, not on the video view. A missing URL or a failed fetch ends in
 * VideoNotFoundException instead of a view.
 */
package com.moengage.inapp.internal.engine.builder.nudges

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.repository.InAppFileManager

/**
 * Builds the view that plays a video widget's video (its content is the video URL).
 */
internal class VideoNudgeBuilder(
    private val widgetBuilderMeta: WidgetBuilderMeta,
    private val widget: InAppWidget
) {
    private val tag = "InApp_8.8.1_VideoNudgeBuilder"

    /**
     * A [VideoView] playing the video from the campaign's folder, sized by the widget style less
     * [toExclude]; playback stops when [container] leaves the window.
     */
    @Throws(VideoNotFoundException::class)
    fun createView(orientation: Orientation, container: RelativeLayout, toExclude: ViewDimension): View {
        // A null content means there is no video to fetch, so the build fails before any file or
        // view work.
        val url = widget.component.content ?: throw VideoNotFoundException("Video url is missing")
        // getFileFromUrl returns null on any download failure, which is turned into the same
        // exception, so callers only handle VideoNotFoundException.
        val file = InAppFileManager(widgetBuilderMeta.context, widgetBuilderMeta.sdkInstance)
            .getFileFromUrl(url, widgetBuilderMeta.payload.campaignId)
            ?: throw VideoNotFoundException("Video could not be fetched: $url")
        val dimension = getViewDimensionsFromPercentage(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            widget.component.style
        )
        // The width is always reduced by the excluded width, but a WRAP_CONTENT height (-2) is
        // left alone: for example a height of 400 with 40 excluded becomes 360, whereas -2 minus
        // 40 would give -42, which Android does not read as wrap content.
        dimension.width -= toExclude.width
        if (dimension.height != ViewGroup.LayoutParams.WRAP_CONTENT) dimension.height -= toExclude.height
        widgetBuilderMeta.sdkInstance.logger.log { "$tag createView() : file: $file, dimension: $dimension" }

        val videoView = VideoView(widgetBuilderMeta.context)
        // LinearLayout params, so the container is expected to be a LinearLayout; in a vertical
        // one the style's alignment places the view (centred when none), in a horizontal one it is
        // centred vertically.
        videoView.layoutParams = LinearLayout.LayoutParams(dimension.width, dimension.height).apply {
            setLayoutGravity(orientation, widget.component.style)
        }
        videoView.setVideoPath(file.absolutePath)
        videoView.start()
        // Listening on the container ties playback to the whole nudge; attaching again does
        // nothing, so a detached and re-attached container does not restart the video.
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) = videoView.stopPlayback()
        })
        return videoView
    }
}

package com.moengage.inapp.internal.engine.builder.widgets

import android.view.View
import android.widget.TextView
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.exceptions.ImageNotFoundException
import com.moengage.inapp.internal.exceptions.VideoNotFoundException
import com.moengage.inapp.internal.model.InAppComponent
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.enums.Orientation
import java.io.IOException

/**
 * Provides a base implementation for creating widget views.
 */
internal abstract class BaseWidget(internal val widgetBuilderMeta: WidgetBuilderMeta) {
    /**
     * Creates a view for the given in-app component using the specified widget.
     *
     * @param widget The in-app widget associated with the component.
     * @param parentOrientation The orientation of the parent view.
     * @param toExclude The dimensions to exclude.
     * @return The created view.
     */
    @Throws(
        CouldNotCreateViewException::class,
        ImageNotFoundException::class,
        VideoNotFoundException::class,
        IOException::class
    )
    /**
     * toExclude is space already taken in the parent. Implementations may subtract it from the
     * size they compute.
     */
    abstract fun create(widget: InAppWidget, parentOrientation: Orientation, toExclude: ViewDimension): View

    /**
     * Adds the payload content for a [TextView] and turns off all caps.
     *
     * @param view The [TextView] to set the text on.
     * @param component The component whose content is set.
     */
    internal fun setTextContent(view: TextView, component: InAppComponent) {
        // The content is used as is, with no formatting applied.
        view.text = component.content
        // Turned off explicitly so the theme cannot upper-case the text. Button themes commonly
        // default to all caps.
        view.isAllCaps = false
    }
}

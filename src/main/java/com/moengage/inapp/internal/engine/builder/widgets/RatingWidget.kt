/*
 * Builds the Android view for an in-app rating widget, choosing a standard star bar or a custom
 * icon bar from the view type given at construction. create picks the bar class and style, sizes
 * the bar from the style's percentage width and density-scaled height, shrinks the width for
 * non-intrusive templates, then applies gravity, margins and a border background. For the custom
 * bar it also attaches a change listener. On each rating change the listener looks up the icon for
 * that rating, writes the icon's description into the rating-change action, and hands that action
 * to ActionHandler together with inAppView.
 */
package com.moengage.inapp.internal.engine.builder.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.ActionHandler
import com.moengage.inapp.internal.InAppModuleManager
import com.moengage.inapp.internal.engine.applyBackgroundToView
import com.moengage.inapp.internal.engine.addContentToSetTextAction
import com.moengage.inapp.internal.engine.filterRatingChangeActionFromList
import com.moengage.inapp.internal.engine.getBorder
import com.moengage.inapp.internal.engine.getColor
import com.moengage.inapp.internal.engine.setLayoutGravity
import com.moengage.inapp.internal.engine.utils.getViewDimensionsFromPercentage
import com.moengage.inapp.internal.engine.utils.transformMargin
import com.moengage.inapp.internal.model.InAppWidget
import com.moengage.inapp.internal.model.WidgetBuilderMeta
import com.moengage.inapp.internal.model.customrating.CustomRatingComponent
import com.moengage.inapp.internal.model.enums.Orientation
import com.moengage.inapp.internal.model.enums.RatingType
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.BaseRatingStyle
import com.moengage.inapp.internal.model.style.CustomRatingStyle
import com.moengage.inapp.internal.model.style.RatingStyle
import com.moengage.inapp.internal.widgets.ratingbar.BaseRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoERatingBar

/**
 * viewType alone decides which bar is built. inAppView is not added here; it is only passed to
 * ActionHandler when a custom rating changes.
 */
internal class RatingWidget(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val viewType: ViewType,
    private val inAppView: View
) : BaseWidget(widgetBuilderMeta) {

    private val tag = "InApp_8.8.1_RatingWidget"

    override fun create(
        widget: InAppWidget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): View {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag create() : Will create rating widget: $widget, viewType: $viewType"
        }

        val view: BaseRatingBar
        val style: BaseRatingStyle
        val dimension: ViewDimension

        // Only RATING gets the standard bar, and its style must be a RatingStyle. Every other view
        // type takes the custom branch, where the style must be a CustomRatingStyle and the
        // component a CustomRatingComponent, or the casts throw.
        if (viewType == ViewType.RATING) {
            view = MoERatingBar(widgetBuilderMeta.context)
            val defaultStarStyle = widget.component.style as RatingStyle
            style = defaultStarStyle
            view.apply {
                numStars = style.numberOfRatings
                // With half steps a five-star bar accepts 0.5, 1.0, 1.5 and so on up to 5. Without
                // them it accepts only whole stars.
                if (defaultStarStyle.isHalfStepAllowed) {
                    stepSize = 0.5f
                } else {
                    stepSize = 1f
                }
                setColor(defaultStarStyle.color.getColor())
            }
            // Width comes from the style's percentage of the device dimensions. Height is
            // realHeight scaled by density and truncated, so 40 at density 2.5 gives 100 px.
            dimension = ViewDimension(
                getViewDimensionsFromPercentage(
                    widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                    defaultStarStyle
                ).width,
                (style.realHeight * widgetBuilderMeta.densityScale).toInt()
            )
        } else {
            view = MoECustomRatingBar(widgetBuilderMeta.context, RatingType.STAR)
            style = widget.component.style as CustomRatingStyle
            view.apply {
                numStars = style.numberOfRatings
                // Whole steps keep each rating an exact integer, which the listener uses as the
                // key into ratingIcons.
                stepSize = 1f
                setRatingIcons(
                    (widget.component as CustomRatingComponent).ratingIcons
                )
            }
            dimension = ViewDimension(
                getViewDimensionsFromPercentage(
                    widgetBuilderMeta.viewCreationMeta.deviceDimensions,
                    style
                ).width,
                (style.realHeight * widgetBuilderMeta.densityScale).toInt()
            )
            // Only the custom bar gets a listener, so the standard bar triggers no action from
            // here.
            view.setOnCustomRatingBarChangeListener(widget)
        }

        view.apply {
            // Both bar kinds are made user-editable rather than display-only.
            setIsIndicator(false)
        }

        // Non-intrusive templates lose the excluded width, so a 600 px width with 100 px excluded
        // becomes 500 px.
        if (widgetBuilderMeta.payload.templateType == "NON_INTRUSIVE") {
            dimension.width -= toExclude.width
        }
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag create() : Campaign dimensions: $dimension"
        }
        val layoutParams = LinearLayout.LayoutParams(
            dimension.width,
            dimension.height
        )

        layoutParams.setLayoutGravity(
            parentOrientation, style
        )

        // Margins are converted against the device dimensions before they are set on the layout
        // params.
        val margin = transformMargin(
            widgetBuilderMeta.viewCreationMeta.deviceDimensions,
            style.margin
        )

        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom)

        view.layoutParams = layoutParams

        // A border is drawn into the drawable only when the style has one. The drawable is applied
        // as the background either way.
        val shapeDrawable = GradientDrawable()
        style.border?.getBorder(shapeDrawable, widgetBuilderMeta.densityScale)

        view.applyBackgroundToView(shapeDrawable)
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag create() : widget: $widget creation completed"
        }

        return view
    }

    private fun MoECustomRatingBar.setOnCustomRatingBarChangeListener(widget: InAppWidget) {
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setOnCustomRatingBarChangeListener() : "
        }

        // Any Throwable raised while handling a change is logged, so a bad action or icon lookup
        // never escapes the callback.
        setOnRatingBarChangeListener { _, rating, _ ->
            try {
                widgetBuilderMeta.sdkInstance.logger.log {
                    "$tag setOnCustomRatingBarChangeListener() : onRatingChanged() : rating: $rating"
                }

                // Without a rating-change action the callback returns before any icon lookup or
                // dispatch.
                val action =
                    widget.actions.filterRatingChangeActionFromList()
                        ?: kotlin.run {
                            widgetBuilderMeta.sdkInstance.logger.log {
                                "$tag setOnCustomRatingBarChangeListener() onRatingChanged() : rating change action is null."
                            }
                            return@setOnRatingBarChangeListener
                        }

                // The float rating is truncated to an integer key, for example 3.0 becomes 3. A
                // null result means no icon matches that rating.
                val ratingIcon =
                    (widget.component as CustomRatingComponent).ratingIcons[rating.toInt()]

                ratingIcon ?: kotlin.run {
                    widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR) {
                        "$tag setOnCustomRatingBarChangeListener() : Couldn't find rating icon for rating $rating"
                    }
                    return@setOnRatingBarChangeListener
                }

                // The icon's description is added to the action's set-text actions before
                // dispatch, so the handler acts on the selected icon's text.
                action.actions.addContentToSetTextAction(ratingIcon.description)

                // A new ActionHandler is created for each change with the current activity. If
                // there is no activity, the action is logged and dropped.
                InAppModuleManager.activity?.let {
                    ActionHandler(
                        it, widgetBuilderMeta.sdkInstance
                    ).onActionPerformed(
                        inAppView, action, widgetBuilderMeta.payload
                    )
                }
                    ?: kotlin.run {
                        widgetBuilderMeta.sdkInstance.logger.log {
                            "$tag addAction() : Activity is null, Returning"
                        }
                        return@setOnRatingBarChangeListener
                    }
            } catch (e: Throwable) {
                widgetBuilderMeta.sdkInstance.logger.log(LogLevel.ERROR, e) {
                    " $tag setOnCustomRatingBarChangeListener() : "
                }
            }
        }
        widgetBuilderMeta.sdkInstance.logger.log {
            "$tag setOnCustomRatingBarChangeListener() : completed"
        }
    }
}

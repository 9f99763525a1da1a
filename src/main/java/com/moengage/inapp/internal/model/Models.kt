/*
 * Campaign and widget models: a payload hierarchy in which the HTML nudge hands its style's margin
 * to the HTML payload, and the native payload holds a primary container. Widgets pair a view type
 * with a component (content and style) and actions. WidgetBuilderMeta bundles everything a widget
 * builder reads.
 */
package com.moengage.inapp.internal.model

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.model.actions.Action
import com.moengage.inapp.internal.model.enums.ViewType
import com.moengage.inapp.internal.model.style.HtmlNudgeStyle
import com.moengage.inapp.internal.model.style.InAppStyle
import com.moengage.inapp.model.enums.InAppPosition

/**
 * Base of every campaign payload.
 */
abstract class CampaignPayload(val campaignId: String, val templateType: String)

/**
 * HTML in-app: the page to show and the container margin.
 */
open class HtmlCampaignPayload(
    campaignId: String,
    templateType: String,
    val htmlPayload: String,
    val margin: Margin
) : CampaignPayload(campaignId, templateType)

/**
 * HTML nudge: its margin is the one of [htmlNudgeStyle].
 */
class HtmlNudgeCampaignPayload(
    campaignId: String,
    templateType: String,
    htmlPayload: String,
    val containerId: Int,
    val htmlNudgeStyle: HtmlNudgeStyle,
    val position: InAppPosition
) : HtmlCampaignPayload(campaignId, templateType, htmlPayload, htmlNudgeStyle.margin)

/**
 * Native (widget based) campaign.
 */
class NativeCampaignPayload(
    campaignId: String,
    templateType: String,
    val position: InAppPosition,
    val primaryContainer: InAppContainer
) : CampaignPayload(campaignId, templateType)

/**
 * Screen measures; builders size widgets by applying style percentages to deviceDimensions.
 */
data class ViewCreationMeta(
    val deviceDimensions: ViewDimension,
    val statusBarHeight: Int,
    val navigationBarHeight: Int
)

/**
 * Passed to every widget builder: the payload's campaignId locates downloaded files, and
 * densityScale turns dp values such as border radius and width into pixels.
 */
data class WidgetBuilderMeta(
    val context: Context,
    val sdkInstance: SdkInstance,
    val viewCreationMeta: ViewCreationMeta,
    val payload: NativeCampaignPayload,
    val densityScale: Float
)

/** Margin in percent of the reference dimension. */
data class Margin(val left: Double, val right: Double, val top: Double, val bottom: Double)

/** Padding in percent of the reference dimension. */
data class Padding(val left: Double, val right: Double, val top: Double, val bottom: Double)

/** Spacing in pixels. */
data class Spacing(val left: Int, val right: Int, val top: Int, val bottom: Int)

/**
 * A widget with no actions gets an empty list, never null.
 */
data class InAppWidget(
    val viewType: ViewType,
    val component: InAppComponent,
    val actions: List<Action> = emptyList()
)

/**
 * Open so that CustomRatingComponent can add its icons; as a plain class it would otherwise print
 * only its identity, hence the toString.
 */
open class InAppComponent(val content: String?, val style: InAppStyle) {
    override fun toString() = "InAppComponent(content=$content, style=$style)"
}

/**
 * getPrimaryContainerStyle casts this style to ContainerStyle, so the primary container must carry
 * a ContainerStyle or that cast throws ClassCastException.
 */
class InAppContainer(val style: InAppStyle)

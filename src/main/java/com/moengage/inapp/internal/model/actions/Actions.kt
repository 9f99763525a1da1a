package com.moengage.inapp.internal.model.actions

import com.moengage.inapp.model.enums.ActionType

/**
 * Base action. The list helpers pick actions by their class, not by [actionType].
 */
open class Action(val actionType: ActionType)

class DismissAction(actionType: ActionType) : Action(actionType)

/**
 * Runs [actions] when the rating changes.
 */
class RatingChangeAction(actionType: ActionType, val actions: List<Action>) : Action(actionType)

/**
 * Shows [content] in the text view whose id is [widgetId].
 */
class SetTextAction(actionType: ActionType, val widgetId: Int, var content: String? = null) : Action(actionType)

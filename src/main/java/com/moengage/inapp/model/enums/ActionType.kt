package com.moengage.inapp.model.enums

/**
 * Type of an in-app action.
 */
enum class ActionType { DISMISS, RATING_CHANGE, SET_TEXT }

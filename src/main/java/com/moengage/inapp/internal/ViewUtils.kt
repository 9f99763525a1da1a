package com.moengage.inapp.internal

import android.view.View
import com.moengage.core.internal.model.ViewDimension

/**
 * Size the view takes when measured without constraints.
 */
internal fun View.getUnspecifiedViewDimension(): ViewDimension {
    val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    // Measures the view in place, overwriting its measured size.
    measure(spec, spec)
    return ViewDimension(measuredWidth, measuredHeight)
}

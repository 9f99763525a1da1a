package com.razorpay;

import android.content.Context;

class BaseUtils {
    /**
     * Converts density-independent pixels to pixels for the context's display, rounded to the
     * nearest pixel.
     */
    static int dpToPixels(Context context, int dp) {
        // For example, 16 dp at a density of 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

package com.quatavan

import android.app.Activity
import android.os.Bundle

/**
 * The launcher activity: shows the launch screen.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only shows the layout. The in-app tracking is done by MainApplication's lifecycle
        // callbacks.
        setContentView(R.layout.launch_screen)
    }
}

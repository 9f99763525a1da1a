// Starts the app under Robolectric, which stands in for an Android device here: starts the API
// server stand-in at the app's setting, launches MainActivity, waits for the app-open in-app meta
// sync, then prints the screen's view tree and what the server received. Not part of the app.
package com.quatavan.stubs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quatavan.MainActivity
import com.quatavan.MainApplication
import com.quatavan.R
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.internal.TextListener
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val metaFile = File(System.getProperty("inapp.meta"))
        val server = ApiServerStub(app.getString(R.string.moe_api_base_url), metaFile).start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 20_000
            while (!app.metaSyncManager.hasMetaSyncCompleted && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
            println("== Screen of ${activity.javaClass.name}")
            printTree(activity.window.decorView, "")
            println("== API server received")
            println(server.log())
        } finally {
            server.stop()
        }
    }

    private fun printTree(view: View, indent: String) {
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        println("$indent${view.javaClass.simpleName} ${view.width}x${view.height}$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val junit = JUnitCore()
            junit.addListener(TextListener(System.out))
            exitProcess(if (junit.run(Launcher::class.java).wasSuccessful()) 0 else 1)
        }
    }
}

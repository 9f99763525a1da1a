/*
 * Most methods wrap a single platform constructor, cast, getter or field write, and @JvmStatic
 * lets Java callers reach them without the object instance. No state is kept between calls, so the
 * methods can be called in any order.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.app.slice.Slice
import android.app.slice.SliceSpec
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.net.Uri
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/** Outlined calls to platform APIs that are newer than the minimum SDK. */
object ComponentDialogApiHelper {
    @JvmStatic
    fun newJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun copySliceBuilder(builder: Slice.Builder): Slice.Builder {
        // Returns a new builder that starts from the given builder's contents, not the same
        // instance.
        return Slice.Builder(builder)
    }

    @JvmStatic
    fun newSliceBuilder(uri: Uri, spec: SliceSpec): Slice.Builder {
        return Slice.Builder(uri, spec)
    }

    @JvmStatic
    fun newSliceSpec(type: String, revision: Int): SliceSpec {
        return SliceSpec(type, revision)
    }

    @JvmStatic
    fun newShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun asBackInvokedCallback(obj: Any): OnBackInvokedCallback {
        // The cast is unchecked, so an argument that does not implement OnBackInvokedCallback
        // throws ClassCastException here.
        return obj as OnBackInvokedCallback
    }

    @JvmStatic
    fun getBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Changes the caller's Configuration in place and returns nothing, so the caller sees the
        // new mode through its own reference.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun noOpSecondary() {
    }
}

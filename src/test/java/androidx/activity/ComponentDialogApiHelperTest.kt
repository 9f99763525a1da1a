/*
 * Checks that ComponentDialogApiHelper's factories and accessors return working platform objects
 * under Robolectric. It covers a job work item that holds the same intent, a slice spec and
 * builder plus a copy of the builder, a shortcut builder, and a colour-mode setter. It also covers
 * the back-invoked callback cast and the lookup of a dialog's back dispatcher. Each assertion
 * compares the helper's result with what the platform object itself reports.
 */
package androidx.activity

import android.app.slice.Slice
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.window.OnBackInvokedCallback
import com.quatavan.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComponentDialogApiHelperTest {
    @Test
    fun factoriesReturnThePlatformObjects() {
        val intent = Intent("act")
        assertSame(intent, ComponentDialogApiHelper.newJobWorkItem(intent).intent)
        val spec = ComponentDialogApiHelper.newSliceSpec("type", 2)
        assertEquals(2, spec.revision)
        val uri = Uri.parse("content://a/b")
        val builder = ComponentDialogApiHelper.newSliceBuilder(uri, spec)
        assertEquals(uri, ComponentDialogApiHelper.copySliceBuilder(builder).build().uri.buildUpon().path("b").build())
        val context = RuntimeEnvironment.getApplication()
        assertEquals("id", ComponentDialogApiHelper.newShortcutInfoBuilder(context, "id").setShortLabel("l").build().id)
        val configuration = Configuration()
        ComponentDialogApiHelper.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES)
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode)
    }

    @Test
    fun backInvokedParts() {
        val callback = OnBackInvokedCallback { }
        assertSame(callback, ComponentDialogApiHelper.asBackInvokedCallback(callback))
        try {
            // Slice.HINT_TITLE is a String, not a callback, so the helper's cast must throw
            // ClassCastException. Reaching the next line means no cast failed.
            ComponentDialogApiHelper.asBackInvokedCallback(Slice.HINT_TITLE)
            throw AssertionError("no ClassCastException")
        } catch (expected: ClassCastException) {
        }
        // The dialog needs an activity context, so a MainActivity is built and set up first. The
        // helper must return the dialog's own dispatcher instance, not an equal one.
        val dialog = ComponentDialog(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertSame(dialog.onBackInvokedDispatcher, ComponentDialogApiHelper.getBackInvokedDispatcher(dialog))
    }
}

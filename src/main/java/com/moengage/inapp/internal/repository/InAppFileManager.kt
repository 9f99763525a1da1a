package com.moengage.inapp.internal.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import java.io.File
import java.net.URL

/**
 * Campaign files, kept in one folder per campaign in the app's storage.
 */
internal class InAppFileManager(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.8.1_InAppFileManager"

    /** The campaign's folder, which holds its HTML assets. */
    fun getHtmlAssetsPath(campaignId: String): String = campaignFolder(campaignId).absolutePath

    /** The image at [url], downloaded once into the campaign's folder; null when it cannot be had. */
    fun getImageFromUrl(context: Context, url: String, campaignId: String): Bitmap? =
        getFileFromUrl(url, campaignId)?.inputStream()?.use { BitmapFactory.decodeStream(it) }

    /**
     * The file at [url] in the campaign's folder, downloaded on first use; null when the download fails.
     */
    fun getFileFromUrl(url: String, campaignId: String): File? {
        return try {
            // The file is named after the last path segment of the URL without its query, so
            // "a/b/v.mp4?t=1" gives "v.mp4". A URL ending in '/' uses its hash code instead. Two
            // URLs with the same last segment share one file.
            val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { url.hashCode().toString() }
            val file = File(campaignFolder(campaignId), name)
            // An existing file is reused with no download.
            if (file.isFile) return file
            file.parentFile?.mkdirs()
            // Written to a temporary file first so that a failed download never counts as had.
            val temp = File(file.path + ".tmp")
            URL(url).openStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
            // Only a completed rename makes the file count as had.
            if (temp.renameTo(file)) file else null
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag getFileFromUrl() : $url" }
            null
        }
    }

    /**
     * One folder per campaign id under the app's private files directory. It holds both downloaded
     * files and HTML assets.
     */
    private fun campaignFolder(campaignId: String) = File(context.filesDir, "moengage/inapp/html/$campaignId")
}

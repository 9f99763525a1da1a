package com.moengage.core.internal.data.reports

/**
 * What asked for a report sync; logged with the sync.
 */
enum class ReportSyncTriggerPoint {
    /**
     * The name is logged as is; renaming it changes the sync log lines.
     */
    USER_IDENTIFIER_SET_OR_UPDATE
}

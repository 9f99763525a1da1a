package com.moengage.core.internal.model

/**
 * An integrated SDK module and its version.
 */
data class ModuleInfo(val moduleName: String, val version: String)

/*
 * Holds the storage encryption setting as a serializable config object, with a factory that wraps
 * the encryption config's own default.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
class StorageSecurityConfig(val storageEncryptionConfig: StorageEncryptionConfig) {
    override fun toString(): String {
        return "(storageEncryptionConfig=$storageEncryptionConfig)"
    }

    companion object {
        fun defaultConfig(): StorageSecurityConfig {
            return StorageSecurityConfig(StorageEncryptionConfig.defaultConfig())
        }
    }
}

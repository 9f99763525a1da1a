package com.moengage.core.config

import kotlinx.serialization.Serializable

/**
 * Serializable, so renaming the property changes its serialized key.
 */
@Serializable
class StorageEncryptionConfig(val isEncryptionEnabled: Boolean) {
    override fun toString(): String {
        return "(isEncryptionEnabled=$isEncryptionEnabled)"
    }

    companion object {
        /** Encryption is off unless the config is built with true. */
        fun defaultConfig(): StorageEncryptionConfig {
            return StorageEncryptionConfig(false)
        }
    }
}

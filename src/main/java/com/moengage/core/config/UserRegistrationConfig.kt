/*
 * Serializable config holding one flag for user registration; the default factory, also callable
 * statically from Java, turns registration off.
 */
package com.moengage.core.config

import kotlinx.serialization.Serializable

@Serializable
class UserRegistrationConfig(val isRegistrationEnabled: Boolean) {
    companion object {
        @JvmStatic
        fun defaultConfig(): UserRegistrationConfig {
            return UserRegistrationConfig(false)
        }
    }

    override fun toString(): String {
        return "UserRegistrationConfig(isRegistrationEnabled=$isRegistrationEnabled)"
    }
}

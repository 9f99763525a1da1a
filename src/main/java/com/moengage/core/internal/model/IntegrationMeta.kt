/*
 * Serializable pair of integration type and version, printed by toString under the labels
 * integrationType and integrationVersion.
 */
package com.moengage.core.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal class IntegrationMeta(
    val type: String,
    val version: String
) {
    override fun toString(): String {
        return "IntegrationMeta(integrationType='$type', integrationVersion='$version')"
    }
}

package com.moengage.core.internal.model

/**
 * Type of a tracked value, as found by getDataType().
 */
enum class DataTypes {
    /**
     * OTHER takes every value getDataType has no branch for.
     */
    STRING, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, DATE, JSON_OBJECT, JSON_ARRAY, OTHER
}

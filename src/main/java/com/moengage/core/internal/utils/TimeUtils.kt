/*
 * Wall-clock time helpers; seconds truncate, so 1999 ms gives 1.
 */
package com.moengage.core.internal.utils

fun currentMillis(): Long = System.currentTimeMillis()

fun currentSeconds(): Long = currentMillis() / 1000

/*
 * A NaN test that relies on NaN being the only double unequal to itself.
 */
package com.daltevex.common.math

fun Double.isNaN(): Boolean = this != this

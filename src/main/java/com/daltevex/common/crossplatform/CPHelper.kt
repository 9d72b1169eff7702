/*
 * Classifies types and values as numeric or temporal and turns temporal values into epoch
 * milliseconds, all through one shared instance from getInstance.
 */
package com.daltevex.common.crossplatform

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.temporal.Temporal
import java.util.Date
import kotlin.reflect.KClass

class CPHelper private constructor() {

    /**
     * javaObjectType maps a primitive class such as Int to its boxed class, so primitive number
     * types also count as numeric.
     */
    fun isNumericType(type: KClass<*>?) = type != null && Number::class.java.isAssignableFrom(type.javaObjectType)

    /**
     * Uses the plain Java class, so a type counts as temporal only if it is or extends Date, or
     * implements Temporal.
     */
    fun isTemporalType(type: KClass<*>?) = type != null && (Date::class.java.isAssignableFrom(type.java) || Temporal::class.java.isAssignableFrom(type.java))

    fun isTemporalValue(value: Any?) = value != null && isTemporalType(value::class)

    /**
     * Milliseconds since 1970 (UTC) of a date, an instant, a local date or a local date-time.
     */
    fun doubleTemporalValue(value: Any): Double = when (value) {
        is Date -> value.time.toDouble()
        is Instant -> value.toEpochMilli().toDouble()
        is LocalDate -> value.toEpochDay() * 86_400_000.0
        is LocalDateTime -> value.toInstant(ZoneOffset.UTC).toEpochMilli().toDouble()
        else -> Double.NaN
    }

    companion object {
        private val instance = CPHelper()

        fun getInstance() = instance
    }
}

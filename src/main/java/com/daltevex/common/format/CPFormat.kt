package com.daltevex.common.format

import com.daltevex.common.crossplatform.CPHelper
import java.text.DecimalFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Turns values into text and back; parse gives null for text that does not parse whole.
 */
interface CPFormat<T> {
    fun format(value: T?): String
    fun parse(text: String): T?
}

class FormatFactory private constructor() {

    /**
     * Formats dates, and numbers as milliseconds since 1970; parses to a Date.
     */
    fun createDateFormat(): CPFormat<Any> = JavaFormat(SimpleDateFormat("M/d/yyyy")) {
        // Numbers are taken as epoch milliseconds, other temporals go through their millisecond
        // value, and anything else is passed on as is.
        if (it is Number) Date(it.toLong()) else if (CPHelper.getInstance().isTemporalValue(it)) Date(CPHelper.getInstance().doubleTemporalValue(it).toLong()) else it
    }

    fun createDecimalFormat(): CPFormat<Any> = JavaFormat(DecimalFormat("#,##0.###")) { it }

    private class JavaFormat(private val format: java.text.Format, private val convert: (Any) -> Any) : CPFormat<Any> {
        /**
         * Null formats as empty text.
         */
        override fun format(value: Any?) = if (value == null) "" else format.format(convert(value))

        override fun parse(text: String): Any? {
            val position = ParsePosition(0)
            val value = format.parseObject(text.trim(), position)
            // Text like "12abc" stops at index 2, short of the trimmed length 5, so it gives null.
            return if (position.index == text.trim().length) value else null
        }
    }

    companion object {
        private val instance = FormatFactory()

        fun getInstance() = instance
    }
}

/*
 * Adapts one end of an interval to a nullable property, relaying interval moves as property
 * changes of that end.
 */
package com.daltevex.common.properties.adapter

import com.daltevex.common.interval.MutableInterval
import com.daltevex.common.properties.AbstractMutableProperty

/**
 * Reads and writes one end of an interval; a null value leaves the interval as it is.
 */
class IntervalProperty(private val interval: MutableInterval, private val end: Value) : AbstractMutableProperty<Double?>() {

    enum class Value { Start, End }

    private var last: Double? = getValue()

    /**
     * Runs on every interval move but notifies only when this end's value differs from the last
     * one seen.
     */
    private val listener: () -> Unit = {
        val oldValue = last
        last = getValue()
        if (oldValue != last) notifyPropertyChanged(oldValue, last)
    }

    init {
        interval.addWeakIntervalListener(listener)
    }

    override fun getValue(): Double? = if (end == Value.Start) interval.start else interval.end

    override fun setValue(value: Double?) {
        if (value == null) return
        // Keeps the other end fixed: with 2..10, setting the start to 4 calls setValue(4, 6),
        // leaving the end at 10.
        if (end == Value.Start) interval.setValue(value, interval.end - value) else interval.setValue(interval.start, value - interval.start)
    }
}

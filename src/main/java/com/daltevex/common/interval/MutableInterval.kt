/*
 * Models a numeric interval that tells listeners when it moves, and a bounded form that keeps min
 * and max limits around a wrapped interval.
 */
package com.daltevex.common.interval

import com.daltevex.common.event.Listeners

interface MutableInterval {
    val start: Double
    val end: Double
    fun setValue(start: Double, extent: Double)
    fun addIntervalListener(listener: () -> Unit)
    fun addWeakIntervalListener(listener: () -> Unit)
}

interface MutableBoundedInterval : MutableInterval {
    val min: Double
    val max: Double
    fun setMinMax(min: Double, max: Double)
}

/**
 * The interval from start to start + extent.
 */
class SimpleInterval(start: Double, extent: Double) : MutableInterval {
    override var start: Double = start
        private set
    override var end: Double = start + extent
        private set
    private val listeners = Listeners<() -> Unit>()

    override fun setValue(start: Double, extent: Double) {
        // Compares the new end with the stored end, so only a real move of either end notifies;
        // setting start 2 and extent 6 twice sends one event.
        if (start != this.start || start + extent != end) {
            this.start = start
            end = start + extent
            listeners.notify { it() }
        }
    }

    override fun addIntervalListener(listener: () -> Unit) = listeners.add(listener)

    override fun addWeakIntervalListener(listener: () -> Unit) = listeners.addWeak(listener)
}

/**
 * An interval with the bounds that a range control may move it within.
 */
class SimpleBoundedInterval(private val interval: MutableInterval, override var min: Double, override var max: Double) : MutableBoundedInterval, MutableInterval by interval {
    /**
     * Only stores the bounds: no listener is told, and start and end are not moved into min..max
     * here.
     */
    override fun setMinMax(min: Double, max: Double) {
        this.min = min
        this.max = max
    }
}

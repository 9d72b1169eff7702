/*
 * Layer that yields objects that are both unfiltered and colored. It passes coloring and filter
 * changes on to its listeners as visual changes.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import org.jallarex.coloring.Coloring
import org.jallarex.coloring.ColoringListener
import org.jallarex.coloring.implementation.ColoringEvent
import org.jallarex.visual.VisualObjects

class ColoredVisualLayer<O>(private val visualObjects: VisualObjects<O>, private val filter: Filter<O>, private val coloring: Coloring<O>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() = coloring.coloredCount > 0

    private val coloringListener = object : ColoringListener<O> {
        override fun coloringChanged(event: ColoringEvent<O>) {
            notifyVisualChanged()
        }
    }

    private val filterListener = object : FilterListener<O> {
        override fun filterChanged(event: FilterEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        coloring.addWeakColoringListener(coloringListener)
        filter.addWeakFilterListener(filterListener)
    }

    override fun getObject(index: Int): O {
        return visualObjects.getObject(index)
    }

    override fun getObjectCount(): Int {
        // A zero count empties the inherited iterator. Otherwise the full range is scanned and
        // condition narrows it: 100 objects with 5 colored, 2 of them filtered, yield 3.
        return if (coloring.coloredCount > 0) visualObjects.objectCount else 0
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                return !filter.isFiltered(entry) && coloring.isColored(entry)
            }
        }
    }
}

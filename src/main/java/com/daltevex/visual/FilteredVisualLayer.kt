/*
 * Layer that yields the objects the filter excludes, the reverse of ActiveVisualLayer, and only
 * while the filter is active. Filter changes reach its listeners as visual changes.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import org.jallarex.visual.VisualObjects

class FilteredVisualLayer<O>(private val visualObjects: VisualObjects<O>, private val filter: Filter<O>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() = filter.isActive

    private val filterListener = object : FilterListener<O> {
        override fun filterChanged(event: FilterEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        filter.addWeakFilterListener(filterListener)
    }

    override fun getObject(index: Int): O {
        return visualObjects.getObject(index)
    }

    override fun getObjectCount(): Int {
        // An inactive filter reports zero objects, so iteration yields nothing and never calls
        // isFiltered.
        return if (filter.isActive) visualObjects.objectCount else 0
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                // Picks the filtered-out objects rather than the remaining ones.
                return filter.isFiltered(entry)
            }
        }
    }
}

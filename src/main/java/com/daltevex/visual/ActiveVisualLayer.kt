/*
 * Layer over all visual objects that yields only the objects the filter does not exclude. It
 * passes each filter change on to its listeners as a visual change.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import org.jallarex.visual.VisualObjects

class ActiveVisualLayer<O>(private val visualObjects: VisualObjects<O>, private val filter: Filter<O>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() {
            // True while at least one object stays unfiltered: 10 objects with 3 filtered gives
            // true, and 10 with 10 filtered gives false.
            return visualObjects.objectCount > filter.filteredCount
        }

    /**
     * Kept in a field so the layer holds a reference to the listener it registers with the filter.
     */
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
        return visualObjects.objectCount
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                return !filter.isFiltered(entry)
            }
        }
    }
}

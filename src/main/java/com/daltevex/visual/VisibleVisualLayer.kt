/*
 * Provides the layer of objects the filter leaves visible, used when no color mapping is active. A
 * filter listener calls notifyVisualChanged on each filter change. iterable(from, to) keeps the
 * indices in range whose object is not filtered.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import org.jallarex.colormapping.ColorMapping
import org.jallarex.visual.VisualObjects

class VisibleVisualLayer<O>(
    private val visualObjects: VisualObjects<O>,
    internal val filter: Filter<O>,
    private val colorMapping: ColorMapping<O, *>,
) : AbstractVisualLayer<O>() {

    private val filterListener: FilterListener<O> = object : FilterListener<O> {
        override fun filterChanged(event: FilterEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        filter.addWeakFilterListener(filterListener)
    }

    /**
     * With an active color mapping the layer contributes no objects at all.
     */
    override fun getObjectCount(): Int = if (colorMapping.isActive()) 0 else visualObjects.objectCount

    val isActive: Boolean
        get() = !colorMapping.isActive() && visualObjects.objectCount > filter.filteredCount

    override fun iterable(from: Int, to: Int): Iterable<O> = object : ObjectsIterable<O>(this@VisibleVisualLayer, from, to) {
        override fun condition(item: O): Boolean {
            return !filter.isFiltered(item)
        }
    }

    override fun getObject(index: Int): O {
        return visualObjects.getObject(index)
    }
}

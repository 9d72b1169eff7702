/*
 * Layer that shows unfiltered objects while a color mapping is active. It passes both
 * color-mapping and filter changes on to its listeners as visual changes.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import org.jallarex.colormapping.ColorMapping
import org.jallarex.colormapping.ColorMappingListener
import org.jallarex.visual.VisualObjects

class ColorMappedVisualLayer<O, C>(private val visualObjects: VisualObjects<O>, private val filter: Filter<O>, private val colorMapping: ColorMapping<O, C>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() = colorMapping.isActive() && visualObjects.objectCount > filter.filteredCount

    private val colorMappingListener = object : ColorMappingListener<O, C> {
        override fun colorMappingChanged() {
            notifyVisualChanged()
        }
    }

    private val filterListener = object : FilterListener<O> {
        override fun filterChanged(event: FilterEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        // Both listeners are stored in fields, so the layer holds references to what it registers.
        colorMapping.addWeakColormappingListener(colorMappingListener)
        filter.addWeakFilterListener(filterListener)
    }

    override fun getObject(index: Int): O {
        return visualObjects.getObject(index)
    }

    override fun getObjectCount(): Int {
        // A count of zero while the mapping is inactive makes the inherited iterator scan 0..-1
        // and yield nothing. getObject still reads by index.
        return if (colorMapping.isActive()) visualObjects.objectCount else 0
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                return !filter.isFiltered(entry)
            }
        }
    }
}

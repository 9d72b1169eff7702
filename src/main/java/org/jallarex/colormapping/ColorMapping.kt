/*
 * Declares colour mappings that colour rows by the values of a selected column, with per-column
 * colour maps, and a base class that keeps their listeners. The mutable form exposes the column
 * selection for writing, the categorical, custom, predefined and current maps of a column, and the
 * column's interval, format, numeric range and type. A subclass calls notifyColormappingChanged
 * after a change, and each registered listener is then called with no arguments.
 */
package org.jallarex.colormapping

import com.daltevex.common.event.Listeners
import com.daltevex.common.format.CPFormat
import com.daltevex.common.interval.MutableBoundedInterval
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.SingleSelection
import kotlin.reflect.KClass
import org.jallarex.color.MkColor
import org.jallarex.colormap.MutableColorMap

/**
 * Carries no event data, so a listener must read the mapping itself.
 */
interface ColorMappingListener<R, C> {
    fun colorMappingChanged()
}

/**
 * Colours the rows by the values of the selected column; its iterator yields the coloured rows.
 */
interface ColorMapping<R, C> : Iterable<R> {
    fun isActive(): Boolean
    fun getColorSelection(): SingleSelection<C>
    fun getColor(element: R): MkColor?
    fun getCurrentColorMap(column: C): MutableColorMap?
    fun addColormappingListener(listener: ColorMappingListener<R, C>)
    fun addWeakColormappingListener(listener: ColorMappingListener<R, C>)
    fun removeColormappingListener(listener: ColorMappingListener<R, C>)
}

interface MutableColorMapping<R, C> : ColorMapping<R, C> {
    fun setActive(active: Boolean)
    /**
     * Narrows the selection type so that callers of the mutable form can change the selected
     * column.
     */
    override fun getColorSelection(): MutableSingleSelection<C>
    fun setCurrentColorMap(column: C, colorMap: MutableColorMap?)
    fun getCategoricalColorMap(column: C): MutableColorMap?
    fun getCustomColorMap(column: C): MutableColorMap?
    fun getPredefinedColorMap(column: C): MutableColorMap?
    fun getCurrentBoundedInterval(column: C): MutableBoundedInterval?
    fun getFormat(column: C): CPFormat<*>?
    fun getNumericMin(column: C): Number?
    fun getNumericMax(column: C): Number?
    fun getType(column: C): KClass<out Any>
}

abstract class AbstractColorMapping<R, C> : ColorMapping<R, C> {
    private val listeners = Listeners<ColorMappingListener<R, C>>()

    override fun addColormappingListener(listener: ColorMappingListener<R, C>) = listeners.add(listener)

    override fun addWeakColormappingListener(listener: ColorMappingListener<R, C>) = listeners.addWeak(listener)

    override fun removeColormappingListener(listener: ColorMappingListener<R, C>) = listeners.remove(listener)

    protected fun notifyColormappingChanged() {
        listeners.notify { it.colorMappingChanged() }
    }
}

/*
 * Maps each data-frame row to a color through the column picked in a single selection, using a
 * continuous map when the column has numeric min and max and a qualitative one otherwise. Maps are
 * built lazily per column and cached by kind, while currentColorMaps records the chosen map and
 * gets a listener attached. Changes to the active flag, the selection, the chosen map or that
 * map's contents all end in notifyColormappingChanged. Bounded intervals wrap the current map's
 * interval with the column's numeric range, and resetRanges snaps them back to the data.
 */
package com.daltevex.colormapping.implementation

import com.daltevex.colormapping.DataFrameColorMapFactory
import com.daltevex.common.format.CPFormat
import com.daltevex.common.interval.MutableBoundedInterval
import com.daltevex.common.interval.SimpleBoundedInterval
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.SimpleSingleSelection
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener
import java.util.HashMap
import kotlin.reflect.KClass
import org.jallarex.color.MkColor
import org.jallarex.colormap.ColorMapEvent
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.ColorMapListener
import org.jallarex.colormap.MutableColorMap
import org.jallarex.colormapping.AbstractColorMapping
import org.jallarex.colormapping.MutableColorMapping
import org.molap.dataframe.DataFrame

class SimpleColorMapping<R, C>(private val factory: ColorMapFactory, private val dataFrame: DataFrame<R, C, *>): AbstractColorMapping<R, C>(), MutableColorMapping<R, C> {

    /**
     * Turned off with setActive(false), the mapping is inactive whatever the selection; it starts on.
     */
    private var activeFlag = true

    /**
     * The selected column drives isActive, getColor and iterator; selection changes reach
     * listeners through singleSelectionListener, registered in init.
     */
    private val colorSelection: MutableSingleSelection<C> = SimpleSingleSelection()

    /**
     * Holds only non-null maps, since a null assignment removes the key, so containsKey tells
     * whether a current map has been chosen.
     */
    private val currentColorMaps: MutableMap<C, MutableColorMap?> = HashMap()
    /**
     * Per-column caches, filled on first request; nothing in this class removes entries, so each
     * call returns the same instance.
     */
    private val categoricalColorMaps: MutableMap<C, MutableColorMap?> = HashMap()
    private val predefinedColorMaps: MutableMap<C, MutableColorMap?> = HashMap()
    private val customColorMaps: MutableMap<C, MutableColorMap?> = HashMap()

    /**
     * Created on the first getCurrentBoundedInterval call for a column and rescaled in place by
     * resetRanges.
     */
    private val boundedIntervalMap: MutableMap<C, MutableBoundedInterval> = HashMap()

    override fun isActive(): Boolean {
        // Active requires the flag, an active selection and a non-null selected column that
        // resolves to a color map.
        if (activeFlag && colorSelection.isActive) {
            val column = colorSelection.selected
            val colorMap = if (column != null) getCurrentColorMap(column) else null
            return colorMap != null
        }
        return false
    }

    override fun setActive(active: Boolean) {
        // Comparing first keeps repeated calls with the same value from sending a change
        // notification.
        if (activeFlag != active) {
            activeFlag = active
            notifyColormappingChanged()
        }
    }

    override fun getColorSelection(): MutableSingleSelection<C> {
        return colorSelection
    }

    override fun getColor(element: R): MkColor? {
        val column = colorSelection.selected!!
        val colorMap = getCurrentColorMap(column)
        return if (colorMap != null) {
            // The raw cell for this row and the selected column is handed to the map, which turns
            // it into a color.
            val v = dataFrame.getValueAt(element, colorSelection.selected!!)
            colorMap.getColor(v)
        } else {
            null
        }
    }

    override fun iterator(): Iterator<R> {
        // Consumers see no rows while inactive, so nothing gets colored.
        return if (isActive()) dataFrame.rows().iterator() else emptyList<R>().iterator()
    }

    override fun getCurrentColorMap(column: C): MutableColorMap? {
        return if (column != null) {
            // Default choice: values 3, 7 and 12 give min 3 and max 12, so the continuous
            // predefined map is used; a text column yields null bounds and gets the categorical
            // map.
            if (!currentColorMaps.containsKey(column)) {
                if (getNumericMin(column) != null && getNumericMax(column) != null) {
                    // Goes through setCurrentColorMap so the listener is attached and a change is
                    // announced.
                    setCurrentColorMap(column, getPredefinedColorMap(column))
                } else {
                    setCurrentColorMap(column, getCategoricalColorMap(column))
                }
            }
            currentColorMaps[column]
        } else {
            null
        }
    }

    override fun setCurrentColorMap(column: C, colorMap: MutableColorMap?) {
        // Identity check, so assigning the instance already in place does nothing.
        if (currentColorMaps[column] !== colorMap) {
            if (currentColorMaps.containsKey(column)) {
                // Detaches the outgoing map so its later edits no longer trigger notifications.
                currentColorMaps[column]!!.removeColorMapListener(colorMapListener)
            }
            if (colorMap != null) {
                currentColorMaps[column] = colorMap
                colorMap.addColorMapListener(colorMapListener)
            } else {
                // With the key gone, the next getCurrentColorMap picks a default again.
                currentColorMaps.remove(column)
            }
            notifyColormappingChanged()
        }
    }

    override fun getCategoricalColorMap(column: C): MutableColorMap? {
        if (!categoricalColorMaps.containsKey(column)) {
            categoricalColorMaps[column] = createQualitativeColorMap(column)
        }

        return categoricalColorMaps[column]
    }

    /**
     * Creates a qualitative color map based on the specified [column].
     *
     * Data values are simplified by evaluating the distinct values:
     * If the data is comparable, it is sorted. Otherwise, duplicate data is removed.
     */
    protected fun createQualitativeColorMap(column: C): MutableColorMap {
        return DataFrameColorMapFactory.createQualitativeColorMap(factory, dataFrame, column)
    }

    override fun getCustomColorMap(column: C): MutableColorMap? {
        if (!customColorMaps.containsKey(column)) {
            // Segmented map over the column's numeric range, cached like the other kinds.
            customColorMaps[column] = factory.createAutoSegmentedColorMap(getNumericMin(column), getNumericMax(column))
        }
        return customColorMaps[column]
    }

    override fun getPredefinedColorMap(column: C): MutableColorMap? {
        if (!predefinedColorMaps.containsKey(column)) {
            predefinedColorMaps[column] = createPredefinedColorMap(column)
        }
        return predefinedColorMaps[column]
    }

    protected fun createPredefinedColorMap(column: C): MutableColorMap {
        return factory.createAutoContinuousColorMap(getNumericMin(column), getNumericMax(column))
    }

    override fun getCurrentBoundedInterval(column: C): MutableBoundedInterval? {
        if (!boundedIntervalMap.containsKey(column)) {
            // Needs a current map with an interval plus numeric bounds; otherwise the non-null
            // assertions throw.
            val interval = getCurrentColorMap(column)!!.interval
            boundedIntervalMap[column] = SimpleBoundedInterval(interval!!, getNumericMin(column)!!.toDouble(), getNumericMax(column)!!.toDouble())
        }
        return boundedIntervalMap[column]
    }

    override fun getFormat(column: C): CPFormat<*>? {
        return null
    }

    override fun getNumericMin(column: C): Number? {
        val data = dataFrame.getColumn(column)
        // Computed from the column on every call; a non-numeric minimum, such as a string's,
        // becomes null through the safe cast.
        return if (data != null) data.min() as? Number else null
    }

    override fun getNumericMax(column: C): Number? {
        val data = dataFrame.getColumn(column)
        return if (data != null) data.max() as? Number else null
    }

    override fun getType(column: C): KClass<out Any> {
        return dataFrame.getColumnClass(column)
    }

    fun resetRanges() {
        for ((key, value) in boundedIntervalMap) {
            val min = getNumericMin(key)
            val max = getNumericMax(key)
            if (min != null && max != null) {
                // Bounds go back to the data range, and the value is set from min with the span
                // max − min, e.g. 2 and 8 for data from 2 to 10.
                value.setMinMax(min.toDouble(), max.toDouble())
                value.setValue(min.toDouble(), max.toDouble() - min.toDouble())
            }
        }
    }

    /**
     * Attached only to maps stored in currentColorMaps, so edits to cached but unused maps stay
     * silent.
     */
    private val colorMapListener: ColorMapListener = object : ColorMapListener {
        override fun colorMapChanged(event: ColorMapEvent) {
            notifyColormappingChanged()
        }
    }

    val singleSelectionListener: SingleSelectionListener<C> = object : SingleSelectionListener<C> {
        override fun selectionChanged(event: SingleSelectionEvent<C>) {
            notifyColormappingChanged()
        }
    }

    // Registered after the listener above has been initialized
    init {
        colorSelection.addSingleSelectionListener(singleSelectionListener)
    }

}

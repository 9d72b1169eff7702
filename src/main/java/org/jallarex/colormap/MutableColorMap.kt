package org.jallarex.colormap

import com.daltevex.common.interval.MutableInterval
import com.daltevex.common.properties.MutableProperty
import org.jallarex.color.MkColor
import org.jallarex.palette.MutablePalette

class ColorMapEvent(val colorMap: MutableColorMap)

interface ColorMapListener {
    fun colorMapChanged(event: ColorMapEvent)
}

/**
 * Gives each value a colour. A continuous map places a number in its interval and takes the
 * palette's colour there; a qualitative map gives each assigned value a colour of its own.
 */
interface MutableColorMap {
    fun getColor(value: Any?): MkColor?
    /**
     * Null for a qualitative map.
     */
    val interval: MutableInterval?
    fun getPalette(): MutablePalette?
    val paletteProperty: MutableProperty<MutablePalette>
    /**
     * The values of a qualitative map in their order, null for a continuous map.
     */
    val assignedValues: Collection<Any>?
    fun setColor(value: Any, color: MkColor?)
    /**
     * Used for null values, and in a continuous map for values with no number or with NaN.
     */
    val nullColorProperty: MutableProperty<MkColor?>
    val underColorProperty: MutableProperty<MkColor?>
    val overColorProperty: MutableProperty<MkColor?>
    /**
     * Only when set are values outside the interval given the under or over colour; otherwise they
     * take the palette's end colours.
     */
    val underColorSetProperty: MutableProperty<Boolean>
    val overColorSetProperty: MutableProperty<Boolean>
    /**
     * When set, colorCountProperty splits the palette into that many evenly spaced colours.
     */
    val colorCountSetProperty: MutableProperty<Boolean>
    val colorCountProperty: MutableProperty<Int>
    val isInvertedProperty: MutableProperty<Boolean>
    /**
     * From -150 (dark, grey) to 150 (light, vivid), 0 leaving the palette's colours as they are.
     */
    val brightnessProperty: MutableProperty<Double>
    val saturationProperty: MutableProperty<Double>
    fun addColorMapListener(listener: ColorMapListener)
    fun addWeakColorMapListener(listener: ColorMapListener)
    fun removeColorMapListener(listener: ColorMapListener)
}

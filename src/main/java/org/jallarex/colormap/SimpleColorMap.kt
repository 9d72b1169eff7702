/*
 * Colours values either through an interval and palette or through a fixed table of values, then
 * shifts each colour's brightness and saturation by the map's settings. The interval, the current
 * palette and every setting property feed one change listener that sends a single map event.
 * getColor picks the null colour, the table entry or the continuous colour and passes it through
 * adjust.
 */
package org.jallarex.colormap

import com.daltevex.common.crossplatform.CPHelper
import com.daltevex.common.event.Listeners
import com.daltevex.common.interval.MutableInterval
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyListener
import com.daltevex.common.properties.SimpleProperty
import java.awt.Color
import kotlin.math.floor
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.palette.MutablePalette
import org.jallarex.palette.PaletteEvent
import org.jallarex.palette.PaletteListener

/**
 * A continuous map when it has an [interval], else a qualitative map of the [assignedValues].
 */
class SimpleColorMap(override val interval: MutableInterval?, palette: MutablePalette, values: Collection<Any>? = null) : MutableColorMap {
    private val listeners = Listeners<ColorMapListener>()
    /**
     * Values take palette colours in turn by index modulo the colour count: seven values over five
     * colours give the last two the first two colours again.
     */
    private val colors = LinkedHashMap<Any, MkColor?>().apply { values?.forEachIndexed { i, v -> put(v, palette.getColorAt(i % palette.colorCount)) } }

    override val assignedValues: Collection<Any>? = if (values != null) colors.keys else null
    override val paletteProperty: MutableProperty<MutablePalette> = SimpleProperty(palette)
    override val nullColorProperty: MutableProperty<MkColor?> = SimpleProperty(colorOf(200, 200, 200))
    override val underColorProperty: MutableProperty<MkColor?> = SimpleProperty(colorOf(0, 0, 0))
    override val overColorProperty: MutableProperty<MkColor?> = SimpleProperty(colorOf(255, 255, 255))
    /**
     * Unless set, values outside the interval take the palette's end colours instead of the under
     * or over colour.
     */
    override val underColorSetProperty: MutableProperty<Boolean> = SimpleProperty(false)
    override val overColorSetProperty: MutableProperty<Boolean> = SimpleProperty(false)
    override val colorCountSetProperty: MutableProperty<Boolean> = SimpleProperty(false)
    /**
     * Quantizing to this many colours applies only while colorCountSetProperty is true.
     */
    override val colorCountProperty: MutableProperty<Int> = SimpleProperty(5)
    override val isInvertedProperty: MutableProperty<Boolean> = SimpleProperty(false)
    override val brightnessProperty: MutableProperty<Double> = SimpleProperty(0.0)
    override val saturationProperty: MutableProperty<Double> = SimpleProperty(0.0)

    private val changeListener: () -> Unit = { listeners.notify { it.colorMapChanged(ColorMapEvent(this)) } }
    private val paletteListener = object : PaletteListener {
        override fun paletteChanged(event: PaletteEvent) = changeListener()
    }

    init {
        interval?.addIntervalListener(changeListener)
        palette.addPaletteListener(paletteListener)
        // Added before the general listener below, so the palette listener is moved to the new
        // palette before map listeners hear of the swap.
        paletteProperty.addPropertyListener { old, new ->
            old.removePaletteListener(paletteListener)
            new.addPaletteListener(paletteListener)
        }
        listOf(paletteProperty, nullColorProperty, underColorProperty, overColorProperty, underColorSetProperty, overColorSetProperty,
            colorCountSetProperty, colorCountProperty, isInvertedProperty, brightnessProperty, saturationProperty)
            .forEach { (it as MutableProperty<Any?>).addPropertyListener(PropertyListener { _, _ -> changeListener() }) }
    }

    override fun getPalette() = paletteProperty.getValue()

    override fun setColor(value: Any, color: MkColor?) {
        // Only values already assigned are changed, so on a continuous map this does nothing.
        if (colors.containsKey(value) && colors.put(value, color) != color) changeListener()
    }

    override fun getColor(value: Any?): MkColor? = adjust(if (value == null) nullColorProperty.getValue() else if (interval == null) colors[value] else continuousColor(value))

    private fun continuousColor(value: Any): MkColor? {
        // Supported temporal values are placed by epoch milliseconds; any other non-numeric type
        // gets the null colour.
        val v = if (value is Number) value.toDouble() else if (CPHelper.getInstance().isTemporalValue(value)) CPHelper.getInstance().doubleTemporalValue(value) else return nullColorProperty.getValue()
        if (v.isNaN()) return nullColorProperty.getValue()
        if (v < interval!!.start && underColorSetProperty.getValue()) return underColorProperty.getValue()
        if (v > interval.end && overColorSetProperty.getValue()) return overColorProperty.getValue()
        // With no under or over colour set, values are clamped: over 10..20, 15 gives 0.5 and 25
        // gives 1.0; a zero-length interval gives 0.
        var fraction = if (interval.end == interval.start) 0.0 else ((v - interval.start) / (interval.end - interval.start)).coerceIn(0.0, 1.0)
        val steps = colorCountProperty.getValue()
        if (colorCountSetProperty.getValue() && steps > 0) {
            // With 5 steps, 0.3 gives floor(1.5)/4 = 0.25 and 1.0 gives min(5, 4)/4 = 1.0, so each
            // of 5 bands maps to one of 5 evenly spaced fractions.
            fraction = if (steps == 1) 0.0 else minOf(floor(fraction * steps), steps - 1.0) / (steps - 1)
        }
        // Inversion comes after quantizing, so the bands are mirrored whole.
        if (isInvertedProperty.getValue()) fraction = 1 - fraction
        return getPalette().getColor(fraction)
    }

    /**
     * Moves brightness and saturation towards 0 or 1 by their setting's share of 150.
     */
    private fun adjust(color: MkColor?): MkColor? {
        val brightness = brightnessProperty.getValue() / 150
        val saturation = saturationProperty.getValue() / 150
        if (color == null || (brightness == 0.0 && saturation == 0.0)) return color
        val hsb = Color.RGBtoHSB(color.red, color.green, color.blue, null)
        // Positive shares move toward 1 and negative ones toward 0: 0.4 by 0.5 gives 0.7, and by
        // -0.5 gives 0.2.
        fun shift(x: Float, by: Double) = (if (by > 0) x + (1 - x) * by else x + x * by).toFloat().coerceIn(0f, 1f)
        val rgb = Color.HSBtoRGB(hsb[0], shift(hsb[1], saturation), shift(hsb[2], brightness))
        // HSBtoRGB packs an opaque colour, so the input's alpha is kept separately.
        return colorOf(rgb shr 16 and 0xFF, rgb shr 8 and 0xFF, rgb and 0xFF, color.alpha)
    }

    override fun addColorMapListener(listener: ColorMapListener) = listeners.add(listener)

    override fun addWeakColorMapListener(listener: ColorMapListener) = listeners.addWeak(listener)

    override fun removeColorMapListener(listener: ColorMapListener) = listeners.remove(listener)
}

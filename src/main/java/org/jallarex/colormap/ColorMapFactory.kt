package org.jallarex.colormap

import com.daltevex.common.interval.SimpleInterval
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.InterpolatedPalette
import org.jallarex.palette.PaletteFactory
import org.jallarex.palette.PaletteType

/**
 * Makes colour maps from the palettes of [paletteFactory]; a missing bound is taken as 0 or 1.
 */
class ColorMapFactory(val paletteFactory: PaletteFactory) {

    /**
     * A map over min..max through the first sequential palette.
     */
    fun createAutoContinuousColorMap(min: Number?, max: Number?): MutableColorMap =
        SimpleColorMap(interval(min, max), paletteFactory.getPalette(PaletteType.SEQUENTIAL))

    /**
     * A map over min..max in four bands, with entries at 0, the quarters and 1 that take their colours from
     * the first sequential palette.
     */
    fun createAutoSegmentedColorMap(min: Number?, max: Number?): MutableColorMap {
        val palette = paletteFactory.getPalette(PaletteType.SEQUENTIAL)
        // Five entries, at 0, 0.25, 0.5, 0.75 and 1, each coloured from the sequential palette
        // there.
        val entries = (0..4).map { InterpolatedPalette.Entry(it / 4.0, palette.getColor(it / 4.0)!!) }
        return SimpleColorMap(interval(min, max), CustomPalette(entries, CustomPalette.Mode.Bands))
    }

    /**
     * A map that gives each value, in the given order, the next colour of the first qualitative
     * palette, starting over when they run out.
     */
    fun createQualitativeColorMap(values: Collection<Any>): MutableColorMap =
        SimpleColorMap(null, paletteFactory.getPalette(PaletteType.QUALITATIVE), values)

    /**
     * Returns a fresh interval each time, so maps never share one.
     */
    private fun interval(min: Number?, max: Number?): SimpleInterval {
        // min 2 and max 6 give start 2 and extent 4; a missing bound becomes 0 or 1.
        val start = min?.toDouble() ?: 0.0
        return SimpleInterval(start, (max?.toDouble() ?: 1.0) - start)
    }
}

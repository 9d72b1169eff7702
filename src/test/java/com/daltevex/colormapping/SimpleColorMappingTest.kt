/*
 * Drives a colour mapping over a four-row frame by selecting columns, and checks row colours, the
 * current map, the bounded interval and the number of change events counted in events.
 */
package com.daltevex.colormapping

import com.daltevex.colormapping.implementation.SimpleColorMapping
import org.jallarex.color.colorOf
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormapping.ColorMappingListener
import org.jallarex.example.ListDataFrame
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.PaletteFactory
import org.junit.Assert.*
import org.junit.Test

class SimpleColorMappingTest {
    private val df = ListDataFrame(linkedMapOf("Name" to String::class, "Count" to Int::class, "Weight" to Double::class), listOf(
        mutableListOf<Any?>("b", 2, 0.5), mutableListOf<Any?>("a", 10, 1.0), mutableListOf<Any?>("c", 6, null), mutableListOf<Any?>("a", 2, 0.0)))
    private val m = SimpleColorMapping(ColorMapFactory(PaletteFactory.instance), df)
    private var events = 0
    private val lo = colorOf(247, 251, 255)
    private val mid = colorOf(107, 174, 214)
    private val hi = colorOf(8, 48, 107)

    init {
        m.addColormappingListener(object : ColorMappingListener<Int, String> { override fun colorMappingChanged() { events++ } })
    }

    @Test
    fun coloursEveryRowByTheSelectedColumn() {
        assertEquals(listOf(false, false), listOf(m.isActive(), m.iterator().hasNext()))
        m.getColorSelection().setSelected("Count")
        assertEquals(1 to true, events to m.isActive())
        assertEquals(listOf(0, 1, 2, 3), m.toList())
        // Count spans 2 to 10, so 6 sits at the midpoint and takes mid.
        assertEquals(listOf(lo, hi, mid, lo), m.map { m.getColor(it) })
        m.getColorSelection().setSelected("Name")
        val a = colorOf(228, 26, 28)
        // Name is qualitative: both a rows share one colour, and b and c each get their own.
        assertEquals(listOf(colorOf(55, 126, 184), a, colorOf(77, 175, 74), a), m.map { m.getColor(it) })
        m.getColorSelection().setSelected("Weight")
        // Weight spans 0.0 to 1.0, so 0.5 gives mid, and the null cell takes the current map's
        // null colour.
        assertEquals(listOf(mid, hi, m.getCurrentColorMap("Weight")!!.nullColorProperty.getValue(), lo), m.map { m.getColor(it) })
        m.setActive(false)
        assertEquals(listOf(false, false), listOf(m.isActive(), m.iterator().hasNext()))
        m.setActive(true)
        assertTrue(m.isActive())
        m.getColorSelection().clearSelection()
        assertFalse(m.isActive())
    }

    @Test
    fun customMapReplacesTheCurrentOneAndOnlyTheCurrentMapIsHeard() {
        m.getColorSelection().setSelected("Count")
        val predefined = m.getCurrentColorMap("Count")!!
        val custom = m.getCustomColorMap("Count")!!
        val palette = custom.getPalette() as CustomPalette
        assertEquals(listOf(0.0, 0.25, 0.5, 0.75, 1.0), palette.getEntries().map { it.getFraction() })
        assertEquals(listOf(lo, mid, hi), listOf(0, 2, 4).map { palette.getEntries()[it].getColor() })
        events = 0
        m.setCurrentColorMap("Count", custom)
        // Setting the same map twice produces one event only.
        m.setCurrentColorMap("Count", custom)
        assertEquals(1, events)
        // The custom map colours 10, at fraction 1.0, with the entry at 0.75, not with the last
        // entry.
        assertEquals(listOf(lo, palette.getEntries()[3].getColor(), mid, lo), m.map { m.getColor(it) })
        custom.isInvertedProperty.setValue(true)
        // The predefined map is no longer current, so inverting it raises no event; only the
        // custom one counts.
        predefined.isInvertedProperty.setValue(true)
        assertEquals(2, events)
    }

    @Test
    fun boundedIntervalMovesTheMapAndResetRangesRestoresTheDataRange() {
        m.getColorSelection().setSelected("Count")
        val b = m.getCurrentBoundedInterval("Count")!!
        assertEquals(listOf(2.0, 10.0, 2.0, 10.0), listOf(b.start, b.end, b.min, b.max))
        events = 0
        b.setValue(2.0, 4.0)
        assertEquals(1, events)
        // Narrowing the interval to 2 to 4 puts row 2's count of 6 above the end, where it takes
        // hi.
        assertEquals(hi, m.getColor(2))
        df.setValueAt(1, "Count", 20)
        // resetRanges reads the data again, so the new maximum of 20 moves both the interval and
        // its bounds.
        m.resetRanges()
        assertEquals(listOf(2.0, 20.0, 2.0, 20.0), listOf(b.start, b.end, b.min, b.max))
        assertEquals(listOf(lo, hi), listOf(0, 1).map { m.getColor(it) })
    }
}

/*
 * Checks a colour map's interpolation, inversion, stepping, saturation, brightness, clamping, null
 * and qualitative colours, and segmented palettes. It also checks which changes reach listeners.
 */
package org.jallarex.colormap

import com.daltevex.common.interval.SimpleInterval
import java.time.LocalDate
import org.jallarex.color.colorOf
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.InterpolatedPalette
import org.jallarex.palette.InterpolatedPalette.Entry
import org.junit.Assert.*
import org.junit.Test

class ColorMapTest {
    private val black = colorOf(0, 0, 0)
    private val half = colorOf(100, 50, 0)
    private val orange = colorOf(200, 100, 0)
    private val map = SimpleColorMap(SimpleInterval(0.0, 10.0), InterpolatedPalette(black, orange))
    private var events = 0
    private val counter = object : ColorMapListener { override fun colorMapChanged(event: ColorMapEvent) { events++ } }

    private fun colors(map: MutableColorMap, vararg values: Any?) = values.map { map.getColor(it) }

    @Test
    fun continuousMapFollowsItsSettingsAndTellsEachChange() {
        map.addColorMapListener(counter)
        assertEquals(listOf(black, half, orange), colors(map, 0, 5, 10.0))
        map.isInvertedProperty.setValue(true)
        assertEquals(listOf(orange, black), colors(map, 0, 10))
        map.colorCountSetProperty.setValue(true)
        map.colorCountProperty.setValue(3)
        // Inverted with three steps, 3, 5 and 7 fall into the first, middle and last step.
        assertEquals(listOf(orange, half, black), colors(map, 3, 5, 7))
        map.saturationProperty.setValue(-150.0)
        // Lowering saturation by 150 turns the orange at 3 from 200, 100, 0 into 200, 200, 200.
        assertEquals(colorOf(200, 200, 200), map.getColor(3))
        map.brightnessProperty.setValue(-150.0)
        assertEquals(black, map.getColor(3))
        map.brightnessProperty.setValue(150.0)
        assertEquals(colorOf(255, 255, 255), map.getColor(3))
        map.interval!!.setValue(0.0, 20.0)
        // Seven settings changed above, and each raised one event.
        assertEquals(7, events)
    }

    @Test
    fun stepsQuantiseTheFractionIncludingTheEnds() {
        map.colorCountSetProperty.setValue(true)
        map.colorCountProperty.setValue(2)
        // With two steps the fraction splits at 0.5: 4.9 stays in the first step, while 5 and the
        // end value 10 fall in the second.
        assertEquals(listOf(black, black, orange, orange), colors(map, 0, 4.9, 5, 10))
        map.colorCountProperty.setValue(1)
        assertEquals(listOf(black, black), colors(map, 5, 10))
    }

    @Test
    fun outOfRangeValuesClampUnlessUnderOrOverColoursAreSet() {
        val (under, over) = colorOf(1, 2, 3) to colorOf(4, 5, 6)
        map.underColorProperty.setValue(under)
        map.overColorProperty.setValue(over)
        // Setting under and over colours has no effect until their flags are set; until then,
        // out-of-range values clamp to the ends.
        assertEquals(listOf(black, black, orange, orange), colors(map, -5, 0, 10, 15))
        map.underColorSetProperty.setValue(true)
        map.overColorSetProperty.setValue(true)
        assertEquals(listOf(under, black, orange, over), colors(map, -5, 0, 10, 15))
        assertEquals(black, SimpleColorMap(SimpleInterval(5.0, 0.0), InterpolatedPalette(black, orange)).getColor(5))
    }

    @Test
    fun missingAndNonNumericValues() {
        val grey = colorOf(9, 9, 9)
        map.nullColorProperty.setValue(grey)
        // A missing value, NaN and a non-numeric string all take the null colour.
        assertEquals(listOf(grey, grey, grey), colors(map, null, Double.NaN, "text"))
        val days = SimpleColorMap(SimpleInterval(0.0, 2 * 86_400_000.0), InterpolatedPalette(black, orange))
        // A date counts as epoch milliseconds: day 1 is 86,400,000, the midpoint of a two-day
        // interval.
        assertEquals(half, days.getColor(LocalDate.ofEpochDay(1)))
    }

    @Test
    fun qualitativeMapGivesEachAssignedValueItsColour() {
        val (a, b, red) = listOf(1, 2, 9).map { colorOf(it, it, it) }
        val q = SimpleColorMap(null, InterpolatedPalette(a, b), listOf("x", "y", "z"))
        q.addColorMapListener(counter)
        // Three values share a two-colour palette, so z wraps round to the first colour.
        assertEquals(listOf(a, b, a), colors(q, "x", "y", "z"))
        q.setColor("y", red)
        q.setColor("y", red)
        q.setColor("w", red)
        // Only the first recolouring of y counts. Repeating it, or recolouring the unassigned w,
        // raises nothing, and w stays without a colour.
        assertEquals(listOf(a, red, a, null), colors(q, "x", "y", "z", "w"))
        assertEquals(q.nullColorProperty.getValue(), q.getColor(null))
        assertEquals(1, events)
    }

    @Test
    fun segmentedMapInBandsAndRamps() {
        val (a, b, c) = listOf(0, 100, 200).map { colorOf(it, it, it) }
        val p = CustomPalette(listOf(Entry(0.0, a), Entry(0.5, b), Entry(1.0, c)), CustomPalette.Mode.Bands)
        val s = SimpleColorMap(SimpleInterval(0.0, 10.0), p)
        s.addColorMapListener(counter)
        // In Bands mode each entry colours the values from its fraction up to the next, so 10
        // takes b and c is never used.
        assertEquals(listOf(a, a, b, b, b), colors(s, 0, 4, 5, 9, 10))
        p.modeProperty().setValue(CustomPalette.Mode.Ramps)
        // In Ramps mode colours blend between entries, so 2.5 gets the midpoint of a and b.
        assertEquals(listOf(a, colorOf(50, 50, 50), b, c), colors(s, 0, 2.5, 5, 10))
        p.setColor(1.0, colorOf(0, 0, 200))
        p.setColor(0.5, null)
        // Removing the 0.5 entry leaves a ramp from black to blue, so 5 gets half of the blue.
        assertEquals(listOf(colorOf(0, 0, 100), colorOf(0, 0, 200)), colors(s, 5, 10))
        assertEquals(3, events)
    }

    @Test
    fun listenersFollowPaletteReplacementRemovalAndWeakRegistration() {
        val (first, second) = List(2) { CustomPalette(listOf(Entry(0.0, black))) }
        val s = SimpleColorMap(SimpleInterval(0.0, 1.0), first)
        s.addWeakColorMapListener(counter)
        System.gc()
        s.paletteProperty.setValue(second)
        first.setColor(1.0, orange)
        second.setColor(1.0, orange)
        // After the replacement only the new palette is heard: the swap and the edit of second
        // make two events, and the edit of first makes none.
        assertEquals(2, events)
        s.removeColorMapListener(counter)
        second.setColor(1.0, black)
        assertEquals(2, events)
    }
}

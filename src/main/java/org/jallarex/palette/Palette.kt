/*
 * Models colour palettes and the fixed set of palettes the program offers. InterpolatedPalette
 * keeps its colours in a TreeMap keyed by fraction and answers any fraction by blending the two
 * nearest entries. CustomPalette adds entry edits and a Bands mode, and fires a palette event on
 * each real edit or mode change. PaletteFactory builds the named palettes once and hands them out
 * through its shared instance.
 */
package org.jallarex.palette

import com.daltevex.common.event.Listeners
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyListener
import com.daltevex.common.properties.SimpleProperty
import java.util.TreeMap
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf

class PaletteEvent(val palette: MutablePalette)

interface PaletteListener {
    fun paletteChanged(event: PaletteEvent)
}

enum class PaletteType { SEQUENTIAL, DIVERGING, QUALITATIVE }

/**
 * Colours addressed by index, or by a fraction from 0 to 1.
 */
interface MutablePalette {
    val colorCount: Int
    fun getColorAt(index: Int): MkColor
    fun getColor(fraction: Double): MkColor?
    fun addPaletteListener(listener: PaletteListener)
    fun removePaletteListener(listener: PaletteListener)
}

/**
 * A palette of colours at fractions, blended linearly between them and held at the ends.
 */
open class InterpolatedPalette(entries: List<Entry>) : MutablePalette {

    /**
     * An immutable fraction and colour pair, used to seed the map and to report its contents back.
     */
    class Entry(private val fraction: Double, private val color: MkColor) {
        fun getFraction() = fraction
        fun getColor() = color
    }

    /**
     * Spreads the colours evenly from 0 to 1.
     */
    constructor(vararg colors: MkColor) : this(colors.mapIndexed { i, c -> Entry(if (colors.size > 1) i / (colors.size - 1.0) else 0.0, c) })

    /**
     * Sorted by fraction; when two entries share a fraction, the later one's colour wins, since
     * put replaces.
     */
    protected val colors = TreeMap<Double, MkColor>().apply { entries.forEach { put(it.getFraction(), it.getColor()) } }
    private val listeners = Listeners<PaletteListener>()

    /**
     * Rebuilt from the map, so entries come back sorted by fraction with no duplicates.
     */
    fun getEntries(): List<Entry> = colors.map { Entry(it.key, it.value) }

    override val colorCount: Int get() = colors.size

    /**
     * The index follows fraction order. elementAt walks the values, so it takes time that grows
     * with the index and throws outside 0 until colorCount.
     */
    override fun getColorAt(index: Int) = colors.values.elementAt(index)

    override fun getColor(fraction: Double): MkColor? {
        // A fraction below the first key has no floor and gets the first colour; an empty palette
        // returns null here.
        val low = colors.floorEntry(fraction) ?: return colors.firstEntry()?.value
        // A fraction above the last key has no ceiling and keeps the last colour.
        val high = colors.ceilingEntry(fraction) ?: return low.value
        // Exactly on a key, both lookups return it, so there is no blend and no division by zero.
        if (high.key == low.key) return low.value
        // With Blues at 0, 0.5 and 1, fraction 0.25 lies between 0 and 0.5, so t = 0.5 and red
        // mixes 247 and 107 into 177.
        val t = (fraction - low.key) / (high.key - low.key)
        // Math.round on a Double returns a Long, hence toInt; halves round up.
        fun mix(a: Int, b: Int) = Math.round(a + (b - a) * t).toInt()
        return colorOf(mix(low.value.red, high.value.red), mix(low.value.green, high.value.green), mix(low.value.blue, high.value.blue), mix(low.value.alpha, high.value.alpha))
    }

    override fun addPaletteListener(listener: PaletteListener) = listeners.add(listener)

    override fun removePaletteListener(listener: PaletteListener) = listeners.remove(listener)

    protected fun notifyPaletteChanged() {
        // Each listener is handed a new event carrying this palette.
        listeners.notify { it.paletteChanged(PaletteEvent(this)) }
    }
}

/**
 * A palette whose entries the user edits. In Ramps mode it blends between entries; in Bands mode
 * each entry's colour holds up to the next entry, and the last entry only closes the last band.
 */
class CustomPalette(entries: List<Entry>, mode: Mode = Mode.Ramps) : InterpolatedPalette(entries) {

    enum class Mode { Bands, Ramps }

    /**
     * Exposed through modeProperty; the listener below turns each mode change into a palette
     * event.
     */
    private val mode = SimpleProperty(mode)
    private val modeListener = PropertyListener<Mode> { _, _ -> notifyPaletteChanged() }

    init {
        // Registered in init, so any mode change after construction notifies palette listeners.
        this.mode.addPropertyListener(modeListener)
    }

    fun modeProperty(): MutableProperty<Mode> = mode

    fun getMode(): Mode = mode.getValue()

    /**
     * Puts [color] at [fraction], or removes the entry there when [color] is null.
     */
    fun setColor(fraction: Double, color: MkColor?) {
        // put and remove return the previous colour, so this notifies only on a real change.
        // Putting a colour equal to the one already there stays quiet. Removing an existing entry
        // returns its colour, which differs from null, and notifies. Removing a missing entry
        // returns null and stays quiet.
        if ((if (color == null) colors.remove(fraction) else colors.put(fraction, color)) != color) {
            notifyPaletteChanged()
        }
    }

    override fun getColor(fraction: Double): MkColor? {
        // Ramps mode, and any palette with fewer than two entries, uses the blending lookup.
        if (getMode() == Mode.Ramps || colors.size < 2) return super.getColor(fraction)
        // Fractions below the first key fall into the first band.
        val band = colors.floorKey(fraction) ?: colors.firstKey()
        // The last key only closes the last band. With keys 0, 0.5 and 1, fraction 0.7 floors to
        // 0.5 and gets its colour. Fraction 1 or more floors to 1, lowerKey clamps it to 0.5, and
        // it gets the same colour.
        return colors[minOf(band, colors.lowerKey(colors.lastKey()))]
    }
}

/**
 * The palettes on offer, each with its type.
 */
class PaletteFactory private constructor() {

    /**
     * The name, type and palette of one palette on offer.
     */
    class Entry(val name: String, val type: PaletteType, val palette: MutablePalette)

    /**
     * Built once per factory; each palette spreads its colours evenly through the vararg
     * constructor.
     */
    val entries: List<Entry> = listOf(
        Entry("Blues", PaletteType.SEQUENTIAL, InterpolatedPalette(colorOf(247, 251, 255), colorOf(107, 174, 214), colorOf(8, 48, 107))),
        Entry("Heat", PaletteType.SEQUENTIAL, InterpolatedPalette(colorOf(255, 255, 204), colorOf(253, 141, 60), colorOf(128, 0, 38))),
        Entry("Greens", PaletteType.SEQUENTIAL, InterpolatedPalette(colorOf(247, 252, 245), colorOf(116, 196, 118), colorOf(0, 68, 27))),
        Entry("Blue Red", PaletteType.DIVERGING, InterpolatedPalette(colorOf(33, 102, 172), colorOf(247, 247, 247), colorOf(178, 24, 43))),
        Entry("Purple Green", PaletteType.DIVERGING, InterpolatedPalette(colorOf(118, 42, 131), colorOf(247, 247, 247), colorOf(27, 120, 55))),
        Entry("Set", PaletteType.QUALITATIVE, InterpolatedPalette(colorOf(228, 26, 28), colorOf(55, 126, 184), colorOf(77, 175, 74), colorOf(152, 78, 163), colorOf(255, 127, 0), colorOf(255, 255, 51), colorOf(166, 86, 40), colorOf(247, 129, 191))),
        Entry("Pastel", PaletteType.QUALITATIVE, InterpolatedPalette(colorOf(251, 180, 174), colorOf(179, 205, 227), colorOf(204, 235, 197), colorOf(222, 203, 228), colorOf(254, 217, 166), colorOf(255, 255, 204))),
    )

    /**
     * The first palette of the given type.
     */
    fun getPalette(type: PaletteType) = entries.first { it.type == type }.palette

    companion object {
        /**
         * With the constructor private, this is the only factory, so callers share one set of
         * palette objects.
         */
        val instance = PaletteFactory()
    }
}

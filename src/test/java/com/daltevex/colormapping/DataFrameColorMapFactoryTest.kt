/*
 * Checks when the factory builds a continuous or a qualitative colour map, how qualitative values
 * are gathered, and how UniversalComparator orders mixed values.
 */
package com.daltevex.colormapping

import com.daltevex.colormapping.DataFrameColorMapFactory.createColorMap
import com.daltevex.colormapping.DataFrameColorMapFactory.createQualitativeColorMap
import com.daltevex.common.collection.UniversalComparator
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.example.ListDataFrame
import org.jallarex.palette.PaletteFactory
import org.junit.Assert.*
import org.junit.Test

class DataFrameColorMapFactoryTest {
    private val factory = ColorMapFactory(PaletteFactory.instance)
    private val df = ListDataFrame(linkedMapOf("Name" to String::class, "Count" to Int::class), 
        listOf("b" to 2, "a" to 10, "c" to 6, "a" to 2).map { mutableListOf<Any?>(it.first, it.second) })

    @Test
    fun continuousWhenBothBoundsGivenElseQualitative() {
        val c = createColorMap<Any, Int, String>(factory, df, "Count", 2, 10)
        assertEquals(listOf(2.0, 10.0, null), listOf(c.interval!!.start, c.interval!!.end, c.assignedValues))
        // With a null maximum the map is qualitative: there is no interval, and the counts 2, 10,
        // 6, 2 become 2, 6, 10.
        val q = createColorMap<Any, Int, String>(factory, df, "Count", 2, null)
        assertEquals(null to listOf(2, 6, 10), q.interval to q.assignedValues!!.toList())
        assertEquals(listOf("a", "b", "c"), createQualitativeColorMap(factory, df, "Name").assignedValues!!.toList())
        // A null frame still gives a non-null, empty value list.
        assertEquals(emptyList<Any>(), createQualitativeColorMap<Int, String>(factory, null, "Name").assignedValues!!.toList())
    }

    @Test
    fun qualitativeKeepsSortedComparablesElseDistinctValuesInRowOrder() {
        val d = ListDataFrame(linkedMapOf("Mixed" to Any::class, "Lists" to Any::class), listOf(
            mutableListOf<Any?>(listOf(1), listOf(2)), mutableListOf<Any?>("x", null),
            mutableListOf<Any?>(null, listOf(1)), mutableListOf<Any?>(1.5, listOf(2))))
        // The column holds a list, x, null and 1.5; only the comparable values survive, sorted.
        assertEquals(listOf(1.5, "x"), createQualitativeColorMap(factory, d, "Mixed").assignedValues!!.toList())
        // Nothing here is comparable, so the lists stay distinct in row order and the null is
        // skipped.
        assertEquals(listOf(listOf(2), listOf(1)), createQualitativeColorMap(factory, d, "Lists").assignedValues!!.toList())
    }

    @Test
    fun universalComparatorOrdersNumbersByValueAndOthersByClassNameThenText() {
        val mixed = listOf<Any>("b", 1L, listOf(2), 2, "a", 2.5, listOf(10), true)
        // Numbers compare by value across types; lists compare by text, so [10] precedes [2].
        assertEquals(listOf(true, 1L, 2, 2.5, "a", "b", listOf(10), listOf(2)), mixed.sortedWith(UniversalComparator()))
    }
}

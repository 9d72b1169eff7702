/*
 * Builds a visual over a one-column frame of four rows. It checks which objects each derived layer
 * holds, and which layers notify, as selection, probing, filter, coloring and colour mapping
 * change.
 */
package com.daltevex.visual

import com.daltevex.colormapping.implementation.SimpleColorMapping
import org.jallarex.color.colorOf
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.example.ListDataFrame
import org.jallarex.palette.PaletteFactory
import org.jallarex.visual.VisualListener
import org.junit.Assert.*
import org.junit.Test

class SimpleVisualTest {
    private val df = ListDataFrame(linkedMapOf("Count" to Int::class), listOf(2, 10, 6, 4).map { mutableListOf<Any?>(it) })
    private val v = SimpleVisual(SimpleVisualObjects(df), SimpleColorMapping(ColorMapFactory(PaletteFactory.instance), df))
    private val layers = mapOf("filtered" to v.filtered, "active" to v.active, "visible" to v.visible, "colored" to v.colored,
        "mapped" to v.colorMapped, "selected" to v.selected, "single" to v.singleSelected, "multiple" to v.multipleSelected, "probed" to v.probed)
    private val heard = mutableListOf<String>()

    init {
        layers.forEach { (name, layer) ->
            (layer as AbstractVisualLayer<Int>).addVisualListener(object : VisualListener { override fun visualChanged() { heard += name } })
        }
    }

    /**
     * Describes each layer by its name, count and objects. The count can differ from the objects,
     * as when selected reports 4 for [1, 2].
     */
    private fun state(vararg names: String) = names.map { "$it ${layers.getValue(it).getObjectCount()} ${layers.getValue(it).toList()}" }

    private fun kept() = v.selection.toList() to v.probing.selected

    /**
     * Gives the heard layer names, distinct and sorted, and clears the record so that each check
     * sees only the latest change.
     */
    private fun heard() = heard.toSortedSet().toList().also { heard.clear() }

    @Test
    fun layersFollowSelectionProbingFilterColoringAndMapping() {
        // Collects garbage first, so the later checks also cover the listeners, which only the
        // layers reference.
        System.gc()
        assertEquals(listOf("filtered 0 []", "active 4 [0, 1, 2, 3]", "visible 4 [0, 1, 2, 3]", "colored 0 []", "mapped 0 []", "selected 0 []", "probed 0 []"),
            state("filtered", "active", "visible", "colored", "mapped", "selected", "probed"))
        v.selection.setSelectedIterableState(listOf(1, 2), true)
        assertEquals(listOf("multiple", "selected", "single"), heard())
        assertEquals(listOf("selected 4 [1, 2]", "single 4 [1, 2]", "multiple 4 [1, 2]"), state("selected", "single", "multiple"))
        // Two objects are selected, so the multiple layer is active and the single one is not.
        assertEquals(listOf(false, true), listOf(v.singleSelected, v.multipleSelected).map { (it as SelectedVisualLayer<Int>).isActive })
        v.probing.setSelected(2)
        assertEquals(listOf("probed"), heard())
        // Probing 2 takes it out of the selected layer, which keeps only 1.
        assertEquals(listOf("probed 1 [2]", "selected 4 [1]"), state("probed", "selected"))
        v.filter.setFiltered(1, true)
        assertEquals(listOf("active", "colored", "filtered", "mapped", "multiple", "selected", "single", "visible"), heard())
        // Filtering 1 drops it from the selection and leaves 2, so the single layer becomes
        // active. The selected layer still excludes the probed 2.
        assertEquals(listOf("filtered 4 [1]", "active 4 [0, 2, 3]", "visible 4 [0, 2, 3]", "selected 4 []", "probed 1 [2]"),
            state("filtered", "active", "visible", "selected", "probed"))
        assertTrue((v.singleSelected as SelectedVisualLayer<Int>).isActive)
        v.coloring.setColor(3, colorOf(9, 0, 0))
        v.coloring.setColor(1, colorOf(9, 0, 0))
        assertEquals(listOf("colored"), heard())
        // Object 1 is filtered, so only 3 appears as coloured.
        assertEquals(listOf("colored 4 [3]"), state("colored"))
        v.colorMapping.getColorSelection().setSelected("Count")
        assertEquals(listOf("mapped"), heard())
        // Once Count is mapped, the mapped layer holds the unfiltered rows and the visible layer
        // empties.
        assertEquals(listOf("mapped 4 [0, 2, 3]", "visible 0 []"), state("mapped", "visible"))
    }

    @Test
    fun filteringDropsOnlyFilteredObjectsFromSelectionAndProbing() {
        v.selection.setSelectedIterableState(listOf(0, 1, 2), true)
        v.probing.setSelected(0)
        v.filter.setFiltered(3, true)
        assertEquals(listOf(0, 1, 2) to 0, kept())
        v.filter.setFiltered(1, true)
        assertEquals(listOf(0, 2) to 0, kept())
        v.filter.setFiltered(0, true)
        // Filtering the probed 0 clears the probe as well as removing 0 from the selection.
        assertEquals(listOf(2) to null, kept())
        v.filter.setFiltered(1, false)
        // Removing the filter does not bring 1 back into the selection.
        assertEquals(listOf(2) to null, kept())
    }
}

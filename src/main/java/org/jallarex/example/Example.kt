/*
 * Runs a desktop demo of the colour map editor over a small in-memory table. main builds the table
 * and a colour mapping over it, gives the mapping to the editor panel, and binds radio buttons to
 * the mapping's colour selection. It then opens a window with those buttons, the rows with their
 * mapped swatches, and the editor. MappedRows counts the mapping's change notifications and
 * rebuilds the rows on each one.
 */
package org.jallarex.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.daltevex.colormapping.implementation.SimpleColorMapping
import kotlin.reflect.KClass
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.editor.CPColorMapEditorFactory
import org.jallarex.colormapping.ColorMapping
import org.jallarex.colormapping.ColorMappingListener
import org.jallarex.component.CPFactory
import org.jallarex.component.toColor
import org.jallarex.palette.PaletteFactory
import org.molap.dataframe.AbstractMutableDataFrame
import org.molap.dataframe.DataFrameEvent
import org.molap.index.DefaultUniqueIndex
import org.molap.index.IntegerRangeUniqueIndex

/**
 * The example's own data: rows of values in the order of the columns, each column of one class.
 */
class ListDataFrame(private val columnClasses: Map<String, KClass<*>>, private val data: List<MutableList<Any?>>) : AbstractMutableDataFrame<Int, String, Any>() {
    /**
     * Built from 0 and data.size - 1, so row keys line up with the list positions that getValueAt
     * indexes.
     */
    override val rowIndex = IntegerRangeUniqueIndex(0, data.size - 1)
    /**
     * Column order is the map's key order, and getValueAt finds a value by its column's address in
     * this index, so each row list must hold its values in that order.
     */
    override val columnIndex = DefaultUniqueIndex(*columnClasses.keys.toTypedArray())

    /**
     * No per-row class; only columns carry classes.
     */
    override fun getRowClass(row: Int): KClass<*>? = null

    /**
     * Map.getValue throws for a column name missing from the map.
     */
    override fun getColumnClass(column: String) = columnClasses.getValue(column)

    override fun getValueAt(row: Int, column: String) = data[row][columnIndex.getAddress(column)]

    override fun setValueAt(row: Int, column: String, value: Any?) {
        data[row][columnIndex.getAddress(column)] = value
        // Reports the changed row and column after writing, so listeners see the new value.
        notifyDataFrameChanged(DataFrameEvent(listOf(row), listOf(column), false))
    }
}

/**
 * Each row with a swatch of its mapped colour, drawn anew when the mapping changes.
 */
@Composable
fun MappedRows(dataFrame: ListDataFrame, mapping: ColorMapping<Int, String>) {
    // Bumped by the listener below; the bump is what triggers recomposition.
    var changes by remember { mutableStateOf(0) }
    DisposableEffect(mapping) {
        val listener = object : ColorMappingListener<Int, String> {
            override fun colorMappingChanged() {
                changes++
            }
        }
        mapping.addColormappingListener(listener)
        onDispose { mapping.removeColormappingListener(listener) }
    }
    // A new key discards and rebuilds the rows, so colours are read from the mapping again even
    // though the mapping holds no snapshot state.
    key(changes) {
        for (row in dataFrame.rows()) {
            Row(Modifier.padding(2.dp)) {
                // An inactive mapping, or a null colour for the row, leaves the swatch
                // transparent.
                Box(Modifier.size(40.dp, 18.dp).background((if (mapping.isActive()) mapping.getColor(row) else null)?.toColor() ?: Color.Transparent))
                // Cells are joined in column order with three spaces, so the first row reads
                // "Apple   12   0.18".
                Text(dataFrame.columns().joinToString("   ") { "${dataFrame.getValueAt(row, it)}" }, Modifier.padding(start = 8.dp))
            }
        }
    }
}

fun main() {
    // linkedMapOf keeps the order Fruit, Count, Weight, which matches the order of values in each
    // row list.
    val dataFrame = ListDataFrame(linkedMapOf("Fruit" to String::class, "Count" to Int::class, "Weight" to Double::class), listOf(
        mutableListOf("Apple", 12, 0.18), mutableListOf("Banana", 7, 0.12), mutableListOf("Cherry", 40, 0.008),
        mutableListOf("Apple", 3, 0.2), mutableListOf("Kiwi", 25, 0.075), mutableListOf("Banana", 18, 0.13),
    ))
    val mapping = SimpleColorMapping(ColorMapFactory(PaletteFactory.instance), dataFrame)
    val panel = CPColorMapEditorFactory.instance.createColorMapPanel<String>()
    panel.model = mapping
    // Offers the column names and writes the chosen one into the mapping's colour selection.
    val columnChoice = CPFactory.instance.createRadioButtons(mapping.getColorSelection(), dataFrame.columns().toList().toTypedArray())
    application {
        // Closing the window ends the application.
        Window(::exitApplication, rememberWindowState(width = 960.dp, height = 720.dp), title = "Colour map editor") {
            Row(Modifier.padding(8.dp)) {
                Column(Modifier.width(360.dp)) {
                    Text("Colour by:")
                    columnChoice.nativeComponent()
                    MappedRows(dataFrame, mapping)
                }
                // Only the editor column scrolls; the left column keeps its place.
                Column(Modifier.verticalScroll(rememberScrollState())) { panel.component.nativeComponent() }
            }
        }
    }
}

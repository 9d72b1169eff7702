/*
 * Edits a categorical color map through a table that lists each value assigned in the map beside
 * its color, plus brightness, saturation and missing-value color controls built once in init.
 * setColorMap wraps the map in a private two-column data frame, passes it to the table together
 * with a visual and a cell renderer for the color column, and binds the three inputs to the map's
 * properties. The data frame reads its rows directly from the map's assigned values. A listener it
 * registers on the map clears the cached row index and signals a change, so the table follows
 * later edits to the map.
 */
package org.jallarex.colormap.editor

import com.daltevex.colormapping.implementation.SimpleColorMapping
import com.daltevex.common.delegate.Delegate
import com.daltevex.common.delegate.mutableLazy
import com.daltevex.visual.SimpleVisual
import com.daltevex.visual.SimpleVisualObjects
import kotlin.reflect.KClass
import org.jallarex.color.MkColor
import org.jallarex.colormap.ColorMapEvent
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.ColorMapListener
import org.jallarex.colormap.MutableColorMap
import org.jallarex.component.CPComponent
import org.jallarex.component.CPComponentProvider
import org.jallarex.component.CPFactory
import org.jallarex.component.button.CPButton
import org.jallarex.component.input.CPColorPicker
import org.jallarex.component.input.CPSlider
import org.jallarex.component.panel.CPVerticalFlowPanel
import org.jallarex.table.Table
import org.jallarex.table.TableFactory
import org.molap.dataframe.AbstractMutableDataFrame
import org.molap.dataframe.DataFrameEvent
import org.molap.index.DefaultUniqueIndex
import org.molap.index.IntegerRangeUniqueIndex

class CPCategoricalColorMapEditor(private val factory: CPFactory, private val colorMapFactory: ColorMapFactory, tableFactory: TableFactory) : AbstractCategoricalColorMapEditor(), CPComponentProvider {

    private val mainPanel: CPVerticalFlowPanel
    private val generateColorsButton: CPButton

    private val table: Table<Int, String, Any>

    private val missingValueColor: CPColorPicker

    private val resetButton: CPButton

    private val brightnessSlider: CPSlider
    private val saturationSlider: CPSlider

    init {
        mainPanel = factory.createVerticalFlowPanel()
        val formPanel = factory.createFormPanel()
        generateColorsButton = factory.createButton("Generate")

        table = tableFactory.createTable<Int, String, Any>()
        table.setColumnResizePolicy(Table.ColumnResizePolicy.Constrained)
        table.setPrefHeight(200.0)

        missingValueColor = factory.createColorPicker()
        resetButton = factory.createButton("Reset")

        brightnessSlider = factory.createSlider()
        brightnessSlider.minimum = -150.0
        brightnessSlider.maximum = 150.0

        saturationSlider = factory.createSlider()
        saturationSlider.minimum = -150.0
        saturationSlider.maximum = 150.0

        mainPanel.add(table)
        formPanel.add(factory.createLabel("Brightness:"), brightnessSlider)
        formPanel.add(factory.createLabel("Saturation:"), saturationSlider)
        formPanel.add(factory.createLabel("Missing Values Color:"), missingValueColor)
        mainPanel.add(formPanel)
    }

    /**
     * Each call builds a new data frame and visual over the given map, so the table and inputs
     * always refer to the most recently supplied map.
     */
    override fun setColorMap(colorMap: MutableColorMap, type: KClass<*>) {
        val dataFrame = ColorsDataFrame(colorMap, type)

        val visual = SimpleVisual(SimpleVisualObjects(dataFrame), SimpleColorMapping(colorMapFactory, dataFrame))

        table.setModel(dataFrame, visual)
        // "Color" is the same key declared in ColorsDataFrame.columnIndex, so this renderer
        // applies to the second column.
        table.setCellRenderer("Color", ColorCellRenderer(factory, dataFrame))

        missingValueColor.property = colorMap.nullColorProperty


        brightnessSlider.property = colorMap.brightnessProperty
        saturationSlider.property = colorMap.saturationProperty
    }

    override val component: CPComponent
        get() = mainPanel

    private class ColorsDataFrame(private val colorMap: MutableColorMap, private val valueType: KClass<*>): AbstractMutableDataFrame<Int, String, Any>() {

        /**
         * Covers addresses 0 through rowCount-1, so three assigned values give 0..2. mutableLazy
         * computes it on first read, and forget() clears it so the next read uses the current
         * count.
         */
        val rowIndexDelegate: Delegate<IntegerRangeUniqueIndex> = mutableLazy {
            IntegerRangeUniqueIndex(0, getRowCount() - 1)
        }
        override val rowIndex: IntegerRangeUniqueIndex by rowIndexDelegate

        override val columnIndex: DefaultUniqueIndex<String> = DefaultUniqueIndex<String>("Value", "Color")

        /**
         * Kept in a field so the data frame holds its own reference to the listener object it
         * registers on the map.
         */
        val listener: ColorMapListener = object : ColorMapListener {
            override fun colorMapChanged(event: ColorMapEvent) {
                // Rows follow the assigned values, so the row index is rebuilt on the next access
                rowIndexDelegate.forget()
                notifyDataFrameChanged(DataFrameEvent(null, null, true))
            }
        }

        init {
            colorMap.addWeakColorMapListener(listener)
        }

        override fun getRowClass(row: Int): KClass<*>? {
            return null
        }

        override fun getColumnClass(column: String): KClass<*> {
            // Addresses follow the declared order, with 0 for "Value" and 1 for "Color".
            return when (columnIndex.getAddress(column)) {
                0 -> valueType
                1 -> MkColor::class
                else -> Any::class
            }
        }

        override fun getValueAt(row: Int, column: String): Any? {
            val rowAddress = rowIndex.getAddress(row)
            return when (columnIndex.getAddress(column)) {
                // Rows are positional. The assigned values are copied to an array on each read and
                // indexed by the row address, so values {a, b, c} put b in row 1. A null
                // assignedValues makes !! throw.
                0 -> colorMap.assignedValues!!.toTypedArray()[rowAddress]
                // The color is looked up on the map using the same row's value, so both columns
                // stay aligned by position.
                1 -> colorMap.getColor(colorMap.assignedValues!!.toTypedArray()[rowAddress])
                else -> null
            }
        }

        override fun getRowCount(): Int {
            // This count sizes the lazily built row index.
            return colorMap.assignedValues!!.size
        }

        override fun getColumnCount(): Int {
            return 2
        }

        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            // Only column position 1, the "Color" column, accepts edits.
            return columnIndex == 1
        }

        override fun setValueAt(row: Int, column: String, value: Any?) {
            when (columnIndex.getAddress(column)) {
                // Stores the new color on the map for the value in that row. The value must be an
                // MkColor or null, otherwise the cast throws.
                1 -> colorMap.setColor(colorMap.assignedValues!!.toTypedArray()[rowIndex.getAddress(row)], value as MkColor?)
            }
        }
    }
}

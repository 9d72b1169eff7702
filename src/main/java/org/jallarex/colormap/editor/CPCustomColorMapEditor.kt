/*
 * Builds an editor for a custom color map: a two-column table of palette thresholds and colors
 * above a form with mode radio buttons, brightness and saturation sliders, and overflow, underflow
 * and missing-value color pickers. setColorMap connects everything to one color map. It wraps the
 * map's palette in a private data frame that serves as the table model, and it binds each form
 * control to the matching color-map or palette property. The data frame listens to its palette,
 * drops its cached row index and notifies its own listeners whenever the palette changes. Each
 * table row maps to one palette entry, plus one trailing placeholder row that adds an entry when a
 * threshold is typed into it. Thresholds appear in absolute units between min and max, while the
 * palette stores fractions.
 */
package org.jallarex.colormap.editor

import com.daltevex.colormapping.implementation.SimpleColorMapping
import com.daltevex.common.crossplatform.CPHelper
import com.daltevex.common.delegate.Delegate
import com.daltevex.common.delegate.mutableLazy
import com.daltevex.common.format.CPFormat
import com.daltevex.common.format.FormatFactory
import com.daltevex.common.math.isNaN
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.PropertySingleSelection
import com.daltevex.common.selection.SimpleSingleSelection
import com.daltevex.visual.SimpleVisual
import com.daltevex.visual.SimpleVisualObjects
import kotlin.reflect.KClass
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.MutableColorMap
import org.jallarex.component.CPComponent
import org.jallarex.component.CPComponentProvider
import org.jallarex.component.CPFactory
import org.jallarex.component.button.CPCheckBox
import org.jallarex.component.button.CPRadioButtons
import org.jallarex.component.input.CPColorPicker
import org.jallarex.component.input.CPSlider
import org.jallarex.component.panel.CPOverlayPanel
import org.jallarex.component.panel.CPVerticalFlowPanel
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.InterpolatedPalette
import org.jallarex.palette.PaletteEvent
import org.jallarex.palette.PaletteListener
import org.jallarex.table.Table
import org.jallarex.table.TableFactory
import org.molap.dataframe.AbstractMutableDataFrame
import org.molap.dataframe.DataFrameEvent
import org.molap.index.DefaultUniqueIndex
import org.molap.index.IntegerRangeUniqueIndex
import org.molap.series.Series

/**
 * Until setColorMap runs, no control has a property assigned and the table has no model.
 */
class CPCustomColorMapEditor(
    private val factory: CPFactory,
    private val colorMapFactory: ColorMapFactory,
    tableFactory: TableFactory
) : AbstractCustomColorMapEditor(), CPComponentProvider {

    private val mode: MutableSingleSelection<CustomPalette.Mode> = SimpleSingleSelection(null)

    private val mainPanel: CPVerticalFlowPanel
    private val bandsRampsRadioButtons: CPRadioButtons<CustomPalette.Mode>
    private val underflowColor: CPColorPicker
    private val overflowColor: CPColorPicker
    private val missingValueColor: CPColorPicker
    private val table: Table<Int, String, Any>
    private val colorMapPreviewContainer: CPOverlayPanel
    private val brightnessSlider: CPSlider
    private val saturationSlider: CPSlider
    private val overColorCheckBox: CPCheckBox
    private val underColorCheckBox: CPCheckBox
    /**
     * Null before the first setColorMap call; it is kept only so that the next call can detach it
     * from its palette.
     */
    private var dataFrame: ColorsDataFrame? = null

    init {
        mainPanel = factory.createVerticalFlowPanel()
        val formPanel = factory.createFormPanel()

        bandsRampsRadioButtons = factory.createRadioButtons(*CustomPalette.Mode.entries.toTypedArray())
        underflowColor = factory.createColorPicker()
        overflowColor = factory.createColorPicker()
        missingValueColor = factory.createColorPicker()
        table = tableFactory.createTable()
        table.setColumnResizePolicy(Table.ColumnResizePolicy.Constrained)
        table.setPrefHeight(200.0)
        colorMapPreviewContainer = factory.createOverlayPanel()

        brightnessSlider = factory.createSlider()
        // Both sliders span -150 to 150, and their values come from the color map once bound.
        brightnessSlider.minimum = -150.0
        brightnessSlider.maximum = 150.0

        saturationSlider = factory.createSlider()
        saturationSlider.minimum = -150.0
        saturationSlider.maximum = 150.0

        // Each check box stands as the label of its color picker in the form and is later bound to
        // the flag saying whether that color is set.
        overColorCheckBox =factory.createCheckBox("Overflow Color:", null)
        underColorCheckBox = factory.createCheckBox("Underflow Color:",null)

        mainPanel.add(table)

        formPanel.add(null, bandsRampsRadioButtons)
        formPanel.add(factory.createLabel("Brightness:"), brightnessSlider)
        formPanel.add(factory.createLabel("Saturation:"), saturationSlider)
        formPanel.add(overColorCheckBox, overflowColor)
        formPanel.add(underColorCheckBox, underflowColor)
        formPanel.add(factory.createLabel("Missing Values Color:"), missingValueColor)
        mainPanel.add(formPanel)
    }

    /**
     * The format argument is not used here; thresholds get their own decimal format in the cell
     * editor below.
     */
    override fun setColorMap(colorMap: MutableColorMap, type: KClass<*>, min: Number, max: Number, format: CPFormat<Any>?) {
        super.setColorMap(colorMap)
        this.setMin(min)
        this.setMax(max)
        // The previous table's data frame stops listening to its palette, so it no longer fires.
        this.dataFrame?.dispose()
        val palette = colorMap.getPalette()
        // Precondition: the color map's palette must be a CustomPalette, or this cast throws
        // ClassCastException.
        val dataFrame = ColorsDataFrame(palette as CustomPalette, type, min, max)
        this.dataFrame = dataFrame
        val visualObjects = SimpleVisualObjects(dataFrame)
        val visual = SimpleVisual(visualObjects, SimpleColorMapping(colorMapFactory, dataFrame))
        table.setModel(dataFrame, visual)
        // The Color column is drawn by a renderer that is given the same data frame the table
        // reads.
        table.setCellRenderer("Color", ColorCellRenderer(factory, dataFrame))
        table.setEditable(true)
        // The editor reports every threshold cell as editable; the data frame's isCellEditable
        // still applies its own rules.
        table.setCellEditor("Threshold", object : Table.CellEditor<Int, String, Any> {
            val decimalFormat: CPFormat<Any> = FormatFactory.getInstance().createDecimalFormat()

            override fun isEditable(row:Int, column:String, value:Any?):Boolean  {
                return true
            }

            override val format: CPFormat<Any> get() {
                return decimalFormat
            }
        })
        // The radio buttons select the palette's mode directly, so switching them changes what
        // getValueAt and isCellEditable do for the last entry.
        bandsRampsRadioButtons.setSelection(PropertySingleSelection(palette.modeProperty()))
        underflowColor.property = colorMap.underColorProperty
        missingValueColor.property = colorMap.nullColorProperty
        overflowColor.property = colorMap.overColorProperty
        underColorCheckBox.property = colorMap.underColorSetProperty
        overColorCheckBox.property = colorMap.overColorSetProperty
        brightnessSlider.property = colorMap.brightnessProperty
        saturationSlider.property = colorMap.saturationProperty
    }

    /**
     * Adapts a CustomPalette to a data frame with integer row keys and the columns Threshold and
     * Color, converting between palette fractions and absolute values in min..max.
     */
    private class ColorsDataFrame(private val palette: CustomPalette, private val valueType: KClass<*>, min: Number, max: Number) : AbstractMutableDataFrame<Int, String, Any>() {
        override val columnIndex = DefaultUniqueIndex("Threshold", "Color")

        private val min: Number = min
        private val max: Number = max

        /**
         * Built lazily over 0..getRowCount()-1, so 3 entries give rows 0 to 3, the last being the
         * placeholder; forget() makes the next access rebuild it.
         */
        val rowIndexDelegate: Delegate<IntegerRangeUniqueIndex> = mutableLazy { IntegerRangeUniqueIndex(0, getRowCount() - 1) }

        override val rowIndex: IntegerRangeUniqueIndex by rowIndexDelegate

        // Row count follows the palette entries, so drop the cached row index on every change
        private val paletteListener = object : PaletteListener {
            override fun paletteChanged(event: PaletteEvent) {
                rowIndexDelegate.forget()
                // The event names no specific row or column, so listeners get no finer detail
                // about what changed.
                notifyDataFrameChanged(DataFrameEvent(null, null, true))
            }
        }

        init {
            palette.addPaletteListener(paletteListener)
        }

        /**
         * Must be called before a frame is replaced, or the old frame keeps listening to a palette
         * it no longer shows.
         */
        fun dispose() = palette.removePaletteListener(paletteListener)

        override fun getColumnClass(column:String): KClass<*>  {
            // The threshold column takes the value type passed to setColorMap, so the table can
            // treat numeric and temporal thresholds differently.
            return when (columnIndex.getAddress(column)) {
                0 -> valueType
                1 -> MkColor::class
                else -> Any::class
            }
        }

        override fun getRowClass(row: Int): KClass<*>  {
            return Any::class
        }

        override fun getValueAt(row:Int, column:String):Any?  {
            val rowIndex = rowIndex.getAddress(row)
            val columnIndex = columnIndex.getAddress(column)

            when (columnIndex) {
                0 -> {
                    // The placeholder row's fraction is NaN, so its threshold cell shows null.
                    val fraction = getEntry(rowIndex).getFraction()
                    return if (!fraction.isNaN()) getAbsolute(fraction) else null
                }

                1 -> {
                    // In Bands mode the last entry's color is shown as transparent white, and
                    // isCellEditable refuses edits to it; with 3 entries this is row 2.
                    if (interpolatedPalette.getMode() === CustomPalette.Mode.Bands && rowIndex == interpolatedPalette.getEntries().size - 1) {
                        return colorOf(255, 255, 255, 0)
                    }
                    return getEntry(rowIndex).getColor()
                }
            }

            return null
        }

        fun getRow(row: Int?): Series<String, *>? {
            return null
        }

        /**
         * Rows that hold real entries are editable in both columns, but the placeholder row only
         * in Threshold: with 3 entries, row 3 accepts a threshold and rejects a color.
         */
        override fun isCellEditable(rowIndex: Int, columnIndex: Int):Boolean  {
            if (columnIndex == 1 && interpolatedPalette.getMode() === CustomPalette.Mode.Bands && rowIndex == interpolatedPalette.getEntries().size - 1) {
                return false
            }

            return rowIndex < interpolatedPalette.getEntries().size || columnIndex == 0
        }

        override fun setValueAt(row:Int, column:String, value:Any?)  {
            val rowIndex = rowIndex.getAddress(row)
            val columnIndex = columnIndex.getAddress(column)

            when (columnIndex) {
                0 -> {
                    val entry = getEntry(rowIndex)

                    // The entry's current fraction gets a null color first. If the new value is
                    // null, or neither a number nor a temporal value, nothing more is set.
                    interpolatedPalette.setColor(entry.getFraction(), null)

                    if (value != null && (value is Number || CPHelper.getInstance().isTemporalValue(value))) {
                        // Temporal values are turned into doubles through CPHelper, so dates can
                        // be placed on the same min..max scale as numbers.
                        val doubleValue = if (CPHelper.getInstance().isTemporalValue(value)) CPHelper.getInstance().doubleTemporalValue(value) else (value as Number).toDouble()
                        // This maps the typed value onto the 0..1 palette range, e.g. with min 10
                        // and max 30 a value of 15 gives (15 - 10) / (30 - 10) = 0.25. If min
                        // equals max, every value gives 0, as it does in the color map.
                        val fraction: Double = if (max.toDouble() == min.toDouble()) 0.0 else (doubleValue - min.toDouble()) / (max.toDouble() - min.toDouble())

                        // An existing row keeps its color when its threshold moves. The
                        // placeholder row has a NaN fraction, so it instead takes the color the
                        // palette already gives at the new fraction.
                        if (!entry.getFraction().isNaN()) {
                            interpolatedPalette.setColor(fraction, entry.getColor())
                        }
                        else {
                            // When the palette gives no color at the new fraction, the
                            // placeholder's transparent white is used instead.
                            val newColor = interpolatedPalette.getColor(fraction)
                            if (newColor != null) {
                                interpolatedPalette.setColor(fraction, newColor)
                            }
                            else {
                                interpolatedPalette.setColor(fraction, entry.getColor())
                            }
                        }
                    }
                }

                1 -> {
                    val entry = getEntry(rowIndex)
                    // Only real entries reach this branch, since the placeholder's color cell is
                    // not editable; the value must be an MkColor, or the cast throws.
                    interpolatedPalette.setColor(entry.getFraction(), (value as MkColor))
                }
            }
        }

        private val interpolatedPalette
            get() = this.palette

        override fun getRowCount(): Int {
            // The extra row is the placeholder used to add a new threshold.
            return interpolatedPalette.getEntries().size + 1
        }

        override fun getColumnCount():Int {
            return 2
        }

        private fun getAbsolute(fraction: Double): Double {
            // Inverse of the mapping in setValueAt: with min 10 and max 30, a fraction of 0.25
            // gives 10 + 0.25 * 20 = 15.
            return if ((min != null && max != null)) min.toDouble() + fraction * (max.toDouble() - min.toDouble()) else fraction
        }

        private fun getEntry(rowIndex: Int): InterpolatedPalette.Entry {
            if (rowIndex < interpolatedPalette.getEntries().size) {
                // A row index at or past the entry count falls through to the placeholder entry
                // instead of failing.
                return interpolatedPalette.getEntries().toTypedArray()[rowIndex]
            }
            // A fresh placeholder is created on each call, with a NaN fraction and transparent
            // white, and it is never stored in the palette.
            return InterpolatedPalette.Entry(Double.NaN, colorOf(255, 255, 255, 0))
        }
    }

    /**
     * The same panel is returned every time; setColorMap rebinds its contents without replacing
     * it.
     */
    override val component: CPComponent get() {
        return mainPanel
    }
}

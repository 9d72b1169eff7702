/*
 * Builds a form editor whose controls are bound to the properties of one MutableColorMap, so that
 * editing a control writes straight into the map. setColorMap wires the spinners, colour pickers,
 * check boxes, sliders and palette combo box to the map. It also stores the data range and format.
 * The init block lays out the form and adds range commands to the split menu button. These
 * commands read the stored min and max, so they depend on setColorMap having run first. They write
 * through the spinners into the map's interval. Each palette in the combo box is drawn as a colour
 * ramp on a canvas.
 */
package org.jallarex.colormap.editor

import com.daltevex.common.command.AbstractUICommand
import com.daltevex.common.format.CPFormat
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.adapter.IntervalProperty
import com.daltevex.common.selection.PropertySingleSelection
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.MutableColorMap
import org.jallarex.component.CPComponent
import org.jallarex.component.CPComponentProvider
import org.jallarex.component.CPFactory
import org.jallarex.component.button.CPComboBox
import org.jallarex.component.input.CPColorPicker
import org.jallarex.component.panel.CPFormPanel
import org.jallarex.component.panel.CPOverlayPanel
import org.jallarex.component.panel.CPScrollPane
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IDrawingListener
import org.jallarex.graphics.IGraphics
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.MutablePalette
import org.jallarex.palette.PaletteType
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Color Map Editor Component.
 */
class CPPredefinedColorMapEditor(private val factory: CPFactory,
                                 private val colorMapFactory: ColorMapFactory): AbstractPredefinedColorMapEditor(), CPComponentProvider {
    /**
     * Holds every row added in init, and component returns this same panel.
     */
    private val mainPanel: CPFormPanel = factory.createFormPanel()
    private val setToFullRangeButton = factory.createSplitMenuButton()
    private val maximumSpinner = factory.createDoubleSpinner().apply {
        setStyleClass("spinner", "maximumSpinner")
    }
    private val minimumSpinner = factory.createDoubleSpinner()
    private val underflowColor: CPColorPicker = factory.createColorPicker()
    private val missingValueColor: CPColorPicker = factory.createColorPicker()
    private val overflowColor: CPColorPicker = factory.createColorPicker()
    private val paletteComboBox = factory.createComboBox<MutablePalette>()
    private val colorMapPreviewContainer: CPOverlayPanel = factory.createOverlayPanel()
    private val numberOfStepsCheckBox = factory.createCheckBox("Number of Steps:")
    private val invertedCheckBox = factory.createCheckBox("Inverted")
    private val numberOfStepsSpinner = factory.createIntegerSpinner()
    private val underColorCheckBox = factory.createCheckBox("Underflow Color:")
    private val overColorCheckBox = factory.createCheckBox("Overflow Color:")
    private val brightnessSlider = factory.createSlider()
    private val saturationSlider = factory.createSlider()
    private val minMaxPanel = factory.createFormPanel()

    private var optionsPanel: CPFormPanel? = null
    private var optionsScrollPane: CPScrollPane? = null

    /**
     * The data range (min, max) is only stored here, for the range commands to use later, and
     * either bound may be null. The colorMap.interval!! calls throw if the map has no interval.
     * Binding each spinner to one end of the interval through IntervalProperty means a spinner
     * change updates the map.
     */
    override fun setColorMap(colorMap: MutableColorMap, min: Number?, max: Number?, format: CPFormat<Any>?) {
        setColorMap(colorMap)
        this.min = min
        this.max = max
        this.format = format

        maximumSpinner.property = IntervalProperty(colorMap.interval!!, IntervalProperty.Value.End)
        maximumSpinner.format = format
        minimumSpinner.property = IntervalProperty(colorMap.interval!!, IntervalProperty.Value.Start)
        minimumSpinner.format = format

        underflowColor.property = colorMap.underColorProperty
        missingValueColor.property = colorMap.nullColorProperty
        overflowColor.property = colorMap.overColorProperty

        // The palette list is rebuilt on every call and leaves out qualitative palettes, so only
        // the remaining palette types can be chosen here.
        val palettes = ArrayList<MutablePalette>()
        for (entry in colorMapFactory.paletteFactory.entries) {
            if (entry.type != PaletteType.QUALITATIVE) {
                palettes.add(entry.palette)
            }
        }
        // The combo box selection is bound to paletteProperty, so picking an entry replaces the
        // map's palette.
        paletteComboBox.setModel(PropertySingleSelection(colorMap.paletteProperty), palettes)
        numberOfStepsCheckBox.property = colorMap.colorCountSetProperty
        // The spinner takes a nullable Int property, so the count property is cast to that type.
        numberOfStepsSpinner.property = colorMap.colorCountProperty as MutableProperty<Int?>
        invertedCheckBox.property = colorMap.isInvertedProperty
        underColorCheckBox.property = colorMap.underColorSetProperty
        overColorCheckBox.property = colorMap.overColorSetProperty
        brightnessSlider.property = colorMap.brightnessProperty
        saturationSlider.property = colorMap.saturationProperty
    }


    fun setStyleClass(vararg styleClasses: String) {
        // Do nothing
    }

    override val component: CPComponent
        get() = mainPanel

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every control
     * declared above already exists here.
     */
    init {
        setToFullRangeButton.setStyleClass("setToFullRangeButton")
        // This runs when the main part of the button is pressed. It copies the stored data range
        // into the spinners and through them into the interval. A null bound sets that spinner to
        // null.
        setToFullRangeButton.defaultCommand = object : AbstractUICommand("Set to Data Range") {
            override fun execute(source: Any?) {
                minimumSpinner.value = if (min != null) min!!.toDouble() else null
                maximumSpinner.value = if (max != null) max!!.toDouble() else null
            }
        }
        // This menu entry repeats the default action, so the same reset can also be chosen from
        // the drop-down list.
        setToFullRangeButton.addCommand(object : AbstractUICommand("Set to Data Range") {
            override fun execute(source: Any?) {
                minimumSpinner.value = if (min != null) min!!.toDouble() else null
                maximumSpinner.value = if (max != null) max!!.toDouble() else null
            }
        })
        setToFullRangeButton.addCommand(object : AbstractUICommand("Set to Rounded Range") {
            override fun execute(source: Any?) {
                // Rounds each bound outward to a signed power of ten, e.g. min 37 gives 10 and max
                // 430 gives 1000, min -37 gives -100 and max -5 gives -1. Throws if min or max is
                // null. A zero bound gives log10(0) = -infinity, so the spinner receives 0.0.
                minimumSpinner.value = Math.signum(min!!.toDouble()) * 10.0.pow(if (min!!.toDouble() < 0) ceil(log10(abs(min!!.toDouble()))) else floor(log10(abs(min!!.toDouble()))))
                maximumSpinner.value = Math.signum(max!!.toDouble()) * 10.0.pow(if (max!!.toDouble() < 0) floor(log10(abs(max!!.toDouble()))) else ceil(log10(abs(max!!.toDouble()))))
            }
        })
        // When the minimum is negative, both ends get the larger magnitude, e.g. -3..8 gives -8..8
        // and -10..-2 gives -10..10. Otherwise the maximum is mirrored, e.g. 2..8 gives -8..8.
        // Both branches throw on a null bound.
        setToFullRangeButton.addCommand(object : AbstractUICommand("Set to Symmetrical Range around 0") {
            override fun execute(source: Any?) {
                if (min!!.toDouble() < 0) {
                    val diff = maxOf(0 - min!!.toDouble(), max!!.toDouble())
                    minimumSpinner.value = 0 - diff
                    maximumSpinner.value = diff
                } else {
                    minimumSpinner.value = -max!!.toDouble()
                    maximumSpinner.value = if (max != null) max!!.toDouble() else null
                }
            }
        })

        // A non-null palette renders as a canvas with one drawing layer. A null item, for example
        // when nothing is selected, renders as an empty label.
        paletteComboBox.setRenderer(object : CPComboBox.ItemRenderer<MutablePalette> {
            override fun render(item: MutablePalette?): CPComponent {
                return if (item != null) {

                    // Canvas
                    val canvas = factory.createCanvas()

                    // Drawing
                    canvas.addLayer(object : IDrawing {
                        // The mode is fixed to Ramps, so each render draws the sampled continuous
                        // ramp.
                        private val mode = CustomPalette.Mode.Ramps

                        override val isActive: Boolean
                            get() = true

                        override fun draw(g: IGraphics, point: Point2D?, width: Double, height: Double, clipBounds: Rectangle) {
                            // All insets are zero, so every strip starts at the top and fills the
                            // full height of the canvas.
                            val insetTop = 0
                            val insetLeft = 0
                            val insetBottom = 0
                            val insetRight = 0

                            when (mode) {
                                CustomPalette.Mode.Bands -> {
                                    // Bands mode draws one strip per palette colour, each covering
                                    // about width / colorCount.
                                    for (i in 0..item.colorCount - 1) {
                                        val color = item.getColorAt(i)
                                        // Both edges are truncated to whole pixels. With width 100
                                        // and 3 colours, the strips run 0..33, 33..66 and 66..100.
                                        // The +1 in the width makes neighbouring strips overlap by
                                        // a pixel, so truncation leaves no gap between them.
                                        val x1 = insetLeft + (width * i / item.colorCount).toInt()
                                        val x2 = insetLeft + (width * (i + 1) / item.colorCount).toInt()
                                        g.color = color
                                        g.fillRectangle2D(Rectangle2D.Double(x1.toDouble(), insetTop.toDouble(), (x2 - x1 + 1).toDouble(), (height - insetTop - insetBottom)))
                                    }
                                }

                                CustomPalette.Mode.Ramps -> {
                                    // The ramp is sampled at 256 points from fraction 0.0 (i = 0)
                                    // to 1.0 (i = 255). On a canvas 512 wide, strip i starts at x
                                    // = 2i and is drawn 3 pixels wide.
                                    val colorCount = 256
                                    for (i in 0..colorCount - 1) {
                                        val color = item.getColor(i / (colorCount - 1.0))
                                        val x1 = insetLeft + (width * i / colorCount).toInt()
                                        val x2 = insetLeft + (width * (i + 1) / colorCount).toInt()
                                        // getColor returns a nullable colour, and the !! throws if
                                        // the palette returns null for a sampled fraction.
                                        g.color = color!!
                                        g.fillRectangle2D(Rectangle2D.Double(x1.toDouble(), insetTop.toDouble(), (x2 - x1 + 1).toDouble(), (height - insetTop - insetBottom)))
                                    }
                                }
                            }
                        }

                        // Listener registration is ignored, so this layer never notifies anyone of
                        // changes.
                        override fun addIDrawingListener(listener: IDrawingListener) {
                        }

                        override fun removeIDrawingListener(listener: IDrawingListener) {
                        }
                    })

                    canvas
                } else {
                    factory.createLabel("")
                }
            }
        })

        // Both sliders span -150 to 150, which is symmetric around 0.
        brightnessSlider.minimum = -150.0
        brightnessSlider.maximum = 150.0
        saturationSlider.minimum = -150.0
        saturationSlider.maximum = 150.0

        // Each add call is one form row with a left cell and a right cell, and null leaves that
        // cell empty. The rows appear in the order of these calls.
        mainPanel
                .add(factory.createLabel("Palette:"), paletteComboBox)
                .add(factory.createLabel("Maximum:"), maximumSpinner)
                .add(factory.createLabel("Minimum:"), minimumSpinner)
                .add(null, setToFullRangeButton)
                .add(numberOfStepsCheckBox, numberOfStepsSpinner)
                .add(invertedCheckBox, null)
                .add(factory.createLabel("Brightness:"), brightnessSlider)
                .add(factory.createLabel("Saturation:"), saturationSlider)
                .add(overColorCheckBox, overflowColor)
                .add(underColorCheckBox, underflowColor)
                .add(factory.createLabel("Missing Values Color:"), missingValueColor)
    }
}

/*
 * Lets the user choose between categorical, predefined and custom color-map editors for the field
 * currently selected in the model, and keeps the resulting map in step with that model. The radio
 * buttons and `setType` both write to the single-selection `type`, whose listener puts the
 * matching editor into `editorPanel` and then calls `updateColorMap`. `updateColorMap` loads every
 * editor from the model for the selected field, then hands the map of the chosen type to
 * `setColorMap` and records it with `model.setCurrentColorMap`. `updateSelectedVariable` works out
 * the type from the model's current map and enables only the buttons that suit the field. A model
 * must be set before `updateSelectedVariable` is called.
 */
package org.jallarex.colormap.editor

import com.daltevex.common.crossplatform.CPHelper
import com.daltevex.common.format.CPFormat
import com.daltevex.common.format.FormatFactory
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.SimpleSingleSelection
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener
import org.jallarex.component.CPComponent
import org.jallarex.component.CPComponentProvider
import org.jallarex.component.CPFactory
import org.jallarex.component.button.CPRadioButtons
import org.jallarex.component.panel.CPVerticalFlowPanel

class CPColorMapPanel<C>(
    factory: CPFactory,
    private val categoricalColorMapEditor: CategoricalColorMapEditor,
    private val predefinedColorMapEditor: PredefinedColorMapEditor,
    private val customColorMapEditor: CustomColorMapEditor
) : AbstractColorMapPanel<C>(), CPComponentProvider {

    private val mainPanel: CPVerticalFlowPanel
    private val editorPanel: CPVerticalFlowPanel
    /**
     * Starts with no selection; the listener throws on an event whose current selection is null.
     */
    private val type: MutableSingleSelection<ColorMapPanel.Type> = SimpleSingleSelection(null)
    private val radioButtons: CPRadioButtons<ColorMapPanel.Type>

    init {
        editorPanel = factory.createVerticalFlowPanel()
        type.addSingleSelectionListener(object : SingleSelectionListener<ColorMapPanel.Type> {
            override fun selectionChanged(event: SingleSelectionEvent<ColorMapPanel.Type>) {
                when (event.currentSelection) {
                    null -> throw NotImplementedError()
                    ColorMapPanel.Type.Categorical -> {
                        // The editor is swapped before `updateColorMap` runs, so the visible
                        // editor matches the type whose map gets applied.
                        editorPanel.set(categoricalColorMapEditor);
                    }

                    ColorMapPanel.Type.Predefined -> {
                        editorPanel.set(predefinedColorMapEditor);
                    }

                    ColorMapPanel.Type.Custom -> {
                        editorPanel.set(customColorMapEditor);
                    }
                }
                updateColorMap()
            }
        })
        radioButtons = factory.createRadioButtons(
            type,
            ColorMapPanel.Type.entries.toTypedArray()
        )
        // The radio buttons sit centered above the area that holds whichever editor is active.
        mainPanel = factory.createVerticalFlowPanel(
            factory.createFillMiddlePanel().setCenter(radioButtons),
            editorPanel
        )
    }

    override val component: CPComponent
        get() = mainPanel

    /**
     * With no model this does nothing; with a model but no selected field, or a field without a
     * type, it falls through to `setColorMap(null)`.
     */
    override fun updateColorMap() {
        model?.let { model ->
            model.getColorSelection().selected?.let { field ->
                model.getType(field)?.let { type ->
                    categoricalColorMapEditor.setColorMap(model.getCategoricalColorMap(field)!!, type)
                    // The model's own format wins; otherwise temporal fields get a date format,
                    // while numeric and all other fields get null.
                    val format = (model.getFormat(field) ?: when {
                        CPHelper.getInstance().isNumericType(type) -> null

                        CPHelper.getInstance().isTemporalType(type) -> FormatFactory.getInstance().createDateFormat()

                        else -> null
                    }) as CPFormat<Any>?
                    // The custom editor needs numeric bounds, so a field without a min or max
                    // (a text column) leaves it alone. The predefined editor below accepts nulls.
                    val min = model.getNumericMin(field)
                    val max = model.getNumericMax(field)
                    if (min != null && max != null) customColorMapEditor.setColorMap(
                        model.getCustomColorMap(field)!!,
                        type,
                        min,
                        max,
                        format
                    )
                    // Unlike the custom editor, this one is always refreshed, even when min or max
                    // is null.
                    predefinedColorMapEditor.setColorMap(
                        model.getPredefinedColorMap(field)!!,
                        model.getNumericMin(field),
                        model.getNumericMax(field),
                        format
                    )
                    // `this.type` is needed because the lambda parameter `type` (the field's type)
                    // shadows the property.
                    when (this.type.selected) {
                        null -> setColorMap(null)
                        ColorMapPanel.Type.Categorical -> {
                            val colorMap = model.getCategoricalColorMap(field)
                            setColorMap(colorMap)
                            model.setCurrentColorMap(field, colorMap)
                        }

                        ColorMapPanel.Type.Predefined -> {
                            val colorMap = model.getPredefinedColorMap(field)
                            setColorMap(colorMap)
                            model.setCurrentColorMap(field, colorMap)
                        }

                        ColorMapPanel.Type.Custom -> {
                            val colorMap = model.getCustomColorMap(field)
                            setColorMap(colorMap)
                            model.setCurrentColorMap(field, colorMap)
                        }
                    }
                    // Returning here skips the final `setColorMap(null)`, which is meant only for
                    // the no-field cases.
                    return
                }
            }
            setColorMap(null)
        }
    }

    override fun updateSelectedVariable() {
        // Needs both a model and a selected field; `field!!` below fails when no field is
        // selected.
        val model = this.model!!
        val field = model.getColorSelection().selected
        val isNumberOrDate = when {
            field == null -> false
            CPHelper.getInstance().isNumericType(model.getType(field)) -> true
            CPHelper.getInstance().isTemporalType(model.getType(field)) -> true
            else -> false
        }
        when {
            // The current map is matched by reference against each stored map, checked in the
            // order Categorical, Custom, Predefined. If there is no current map, a numeric or date
            // field gets Predefined and a text field gets Categorical.
            model.getCurrentColorMap(field!!) != null && model.getCategoricalColorMap(field) === model.getCurrentColorMap(
                field
            ) -> {
                // Selecting a type goes through the listener, which swaps the editor and reruns
                // `updateColorMap`.
                type.setSelected(ColorMapPanel.Type.Categorical)
            }

            model.getCurrentColorMap(field) != null && model.getCustomColorMap(field) === model.getCurrentColorMap(
                field
            ) -> {
                type.setSelected(ColorMapPanel.Type.Custom)
            }

            model.getCurrentColorMap(field) != null && model.getPredefinedColorMap(field) === model.getCurrentColorMap(
                field
            ) -> {
                type.setSelected(ColorMapPanel.Type.Predefined)
            }

            else -> {
                if (isNumberOrDate) {
                    type.setSelected(ColorMapPanel.Type.Predefined)
                } else {
                    type.setSelected(ColorMapPanel.Type.Categorical)
                }
            }
        }
        // Among numeric or temporal fields, only integer ones may be shown categorically
        radioButtons.setEnabled(
            ColorMapPanel.Type.Categorical,
            !isNumberOrDate || model.getType(field) == Int::class
        )
        // Predefined and custom maps need a numeric range, so both are offered only for numeric or
        // temporal fields.
        radioButtons.setEnabled(ColorMapPanel.Type.Predefined, isNumberOrDate)
        radioButtons.setEnabled(ColorMapPanel.Type.Custom, isNumberOrDate)
        mainPanel.isVisible = true
    }

    override fun setType(type: ColorMapPanel.Type?) {
        // Follows the same listener path as a radio-button click, so the editor swap and the
        // color-map update happen here too.
        this.type.setSelected(type);
    }
}

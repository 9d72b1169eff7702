package org.jallarex.colormap.editor

import com.daltevex.common.format.CPFormat
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener
import kotlin.reflect.KClass
import org.jallarex.colormap.MutableColorMap
import org.jallarex.colormapping.MutableColorMapping
import org.jallarex.component.CPComponentProvider

/**
 * Makes colour-map panels for columns of type C.
 */
interface ColorMapEditorFactory {
    fun <C> createColorMapPanel(): ColorMapPanel<C>
}

/**
 * Edits the colour maps of its model's selected column; its component shows it.
 */
interface ColorMapPanel<C> : CPComponentProvider {
    enum class Type { Categorical, Predefined, Custom }

    var model: MutableColorMapping<*, C>?
    fun setType(type: Type?)
    fun updateColorMap()
    fun updateSelectedVariable()
}

/**
 * Follows the model's colour selection: when the model is set and on each change of its selected
 * column, the selected variable (when there is one) and then the colour map are updated.
 */
abstract class AbstractColorMapPanel<C> : ColorMapPanel<C> {
    private var colorMap: MutableColorMap? = null

    private val selectionListener = object : SingleSelectionListener<C> {
        override fun selectionChanged(event: SingleSelectionEvent<C>) = update()
    }

    override var model: MutableColorMapping<*, C>? = null
        set(value) {
            // The listener moves from the old model to the new one before refreshing, so only the
            // current model's selection drives updates.
            field?.getColorSelection()?.removeSingleSelectionListener(selectionListener)
            field = value
            value?.getColorSelection()?.addSingleSelectionListener(selectionListener)
            update()
        }

    private fun update() {
        // The variable is refreshed only when a column is selected; the colour map is refreshed
        // always.
        if (model?.getColorSelection()?.selected != null) updateSelectedVariable()
        updateColorMap()
    }

    fun setColorMap(colorMap: MutableColorMap?) {
        this.colorMap = colorMap
    }
}

interface CategoricalColorMapEditor : CPComponentProvider {
    fun setColorMap(colorMap: MutableColorMap, type: KClass<*>)
}

interface PredefinedColorMapEditor : CPComponentProvider {
    fun setColorMap(colorMap: MutableColorMap, min: Number?, max: Number?, format: CPFormat<Any>?)
}

interface CustomColorMapEditor : CPComponentProvider {
    /**
     * Unlike the predefined editor, the custom one takes both bounds as non-null.
     */
    fun setColorMap(colorMap: MutableColorMap, type: KClass<*>, min: Number, max: Number, format: CPFormat<Any>?)
}

abstract class AbstractCategoricalColorMapEditor : CategoricalColorMapEditor

/**
 * Holds the map being edited with the data range and format of its column.
 */
abstract class AbstractPredefinedColorMapEditor : PredefinedColorMapEditor {
    private var colorMap: MutableColorMap? = null
    var min: Number? = null
    var max: Number? = null
    var format: CPFormat<Any>? = null

    /**
     * Takes only the map; bounds and format are set through their own properties.
     */
    fun setColorMap(colorMap: MutableColorMap) {
        this.colorMap = colorMap
    }
}

abstract class AbstractCustomColorMapEditor : CustomColorMapEditor {
    private var colorMap: MutableColorMap? = null
    private var min: Number? = null
    private var max: Number? = null

    /**
     * Sets only the map; min and max are set separately.
     */
    fun setColorMap(colorMap: MutableColorMap) {
        this.colorMap = colorMap
    }

    fun setMin(min: Number) {
        this.min = min
    }

    fun setMax(max: Number) {
        this.max = max
    }
}

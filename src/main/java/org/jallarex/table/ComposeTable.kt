package org.jallarex.table

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.daltevex.common.format.CPFormat
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.SimpleProperty
import org.jallarex.component.CPComponent
import org.jallarex.graphics.colortheme.ColorTheme
import org.jallarex.graphics.colortheme.LightColorTheme
import org.jallarex.visual.Visual
import org.molap.dataframe.DataFrame

/**
 * Every setter is a no-op, so models, labels, formats and column settings given to this table have
 * no effect on what it shows.
 */
class ComposeTable<R, C, V> : Table<R, C, V>, CPComponent {

    /**
     * Starts holding null, unlike AbstractTable, which defaults to Select.
     */
    override val interactionMode: MutableProperty<InteractionMode>? = SimpleProperty.newInstance<InteractionMode>(null)

    /**
     * Draws only a Text with the runtime class name of this table instead of any rows.
     */
    override val nativeComponent = @Composable {
        Text("${this::class}")
    }

    override fun setModel(dataFrame: DataFrame<R, C, V>?, visual: Visual<R, C>?) {
    }

    override fun setLabel(column: C, label: String?) {
    }

    override fun setColumnResizePolicy(policy: Table.ColumnResizePolicy?) {
    }

    override fun setPrefHeight(height: Double) {
    }

    override fun setEditable(editable: Boolean) {
    }

    override fun setColumnVisible(column: C, visible: Boolean) {
    }

    override fun setCellEditor(column: C, editor: Table.CellEditor<R, C, V>?) {
    }

    override fun setCellRenderer(column: C, renderer: Table.CellRenderer<R, C, V>?) {
    }

    override fun setSortKey(column: C?) {
    }

    /**
     * Each instance gets its own light theme property; replacing it drops listeners bound to the
     * old one.
     */
    override var colorTheme: MutableProperty<ColorTheme> = SimpleProperty.newInstance(LightColorTheme())

    override fun setFormat(column: C, format: CPFormat<*>?) {
    }

    override fun setFrozenColumnCount(columnCount: Int) {
    }


}

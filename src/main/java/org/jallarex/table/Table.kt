package org.jallarex.table

import com.daltevex.common.format.CPFormat
import com.daltevex.common.properties.MutableProperty
import org.jallarex.component.CPComponent
import org.jallarex.graphics.colortheme.ColorTheme
import org.jallarex.visual.Visual
import org.molap.dataframe.DataFrame

/**
 * A graphical component for displaying and interacting with rows of data in a
 * like spreadsheet.
 *
 * @param <R> type of the table row
 */
interface Table<R, C, V> : CPComponent {

    /**
     * A var so the whole property can be replaced, not just its value.
     */
    var colorTheme: MutableProperty<ColorTheme>

    /**
     * Nullable: an implementation may report no interaction mode at all.
     */
    val interactionMode: MutableProperty<InteractionMode>?

    /** Set the format of a specific column type. For example, dates can be formated "MM/d/yyyy". */
    fun setFormat(column: C, format: CPFormat<*>?)


    /**
     * Displays the label of the column instead of the null object
     * @param column the column
     * @param label the label
     */
    fun setLabel(column: C, label: String?)

    /**
     * Sets the number of frozen columns.
     */
    fun setFrozenColumnCount(columnCount: Int)

    /**
     * Both arguments may be null.
     */
    fun setModel(dataFrame: DataFrame<R, C, V>?, visual: Visual<R, C>?)


    /**
     * Null column is accepted by the signature.
     */
    fun setSortKey(column: C?)

    fun setColumnResizePolicy(policy: ColumnResizePolicy?)

    fun setPrefHeight(height: Double)

    fun setCellRenderer(column: C, renderer: CellRenderer<R, C, V>?)

    fun setCellEditor(column: C, editor: CellEditor<R, C, V>?)

    fun setEditable(editable: Boolean)

    fun setColumnVisible(column: C, visible: Boolean)


    /**
     * Single-method interface, so a lambda can serve as a renderer; it may return null.
     */
    fun interface CellRenderer<R, C, V> {
        fun render(component: CPComponent, row: R, column: C, value: V?): CPComponent?
    }

    /**
     * Value passed to isEditable may be null; format may also be null.
     */
    interface CellEditor<R, C, V> {
        fun isEditable(row: R, column: C, value: V?): Boolean
        val format: CPFormat<V>?
    }

    enum class ColumnResizePolicy {
        /**
         * The columns will automatically fill all of the horizontal space available.
         */
        Constrained,
        /**
         * The columns will never fill all of the horizontal space available by default.
         * Fitting the columns into space according to their preferred dimensions.
         */
        Unconstrained
    }

}

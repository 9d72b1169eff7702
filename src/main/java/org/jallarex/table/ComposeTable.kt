/*
 * Renders a data frame as a Compose table whose header and rows share one sideways scroll.
 * setModel registers listeners on the data frame and on the visual's selection and filter, and
 * each of them bumps the changes counter; the setters keep column settings in Compose state.
 * Content reads that state, so any change recomposes it: it lays out the header and the
 * unfiltered, optionally sorted rows through TableRow, and Cell fills each slot with an editor, a
 * formatted and rendered label, or a label under a cover that takes the pointer. Row clicks go to
 * interact, which applies the interaction mode to the visual.
 */
package org.jallarex.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.daltevex.common.collection.UniversalComparator
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import com.daltevex.common.format.CPFormat
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.SimpleProperty
import com.daltevex.common.selection.SelectionEvent
import com.daltevex.common.selection.SelectionListener
import org.jallarex.component.CPComponent
import org.jallarex.component.CPFactory
import org.jallarex.graphics.colortheme.ColorTheme
import org.jallarex.graphics.colortheme.LightColorTheme
import org.jallarex.visual.Visual
import org.molap.dataframe.DataFrame
import org.molap.dataframe.DataFrameListener
import org.molap.dataframe.MutableDataFrame

/**
 * Shows the rows of its model's data frame, less those that the visual's filter hides, under a
 * header of column labels, and marks the selected ones; it redraws when the data frame, the
 * selection or the filter changes.
 */
class ComposeTable<R, C, V> : Table<R, C, V>, CPComponent {

    /**
     * Created holding null, which interact treats like None, so clicks do nothing until a mode is
     * set.
     */
    override val interactionMode: MutableProperty<InteractionMode>? = SimpleProperty.newInstance<InteractionMode>(null)

    /**
     * Compose state, so replacing the frame or visual in setModel recomposes Content.
     */
    private var dataFrame by mutableStateOf<DataFrame<R, C, V>?>(null)
    private var visual by mutableStateOf<Visual<R, C>?>(null)
    /**
     * The per-column maps treat a missing key as the default: label falls back to toString, format
     * and renderer to none, and hidden to visible.
     */
    private val labels = mutableStateMapOf<C, String?>()
    private val formats = mutableStateMapOf<C, CPFormat<*>?>()
    private val renderers = mutableStateMapOf<C, Table.CellRenderer<R, C, V>?>()
    private val editors = mutableStateMapOf<C, Table.CellEditor<R, C, V>?>()
    private val hidden = mutableStateMapOf<C, Boolean>()
    /**
     * Null keeps the data frame's own row order.
     */
    private var sortColumn by mutableStateOf<C?>(null)
    /**
     * Counts leading visible columns; it must not be negative, since take and drop reject negative
     * counts.
     */
    private var frozenCount by mutableStateOf(0)
    private var resizePolicy by mutableStateOf<Table.ColumnResizePolicy?>(null)
    /**
     * In dp; null lets the table take its content's height.
     */
    private var height by mutableStateOf<Double?>(null)
    /**
     * Only while true can Cell show editors.
     */
    private var editing by mutableStateOf(false)
    /**
     * Bumped by every listener; reading it makes Content and Cell recompose even when the frame is
     * still the same object.
     */
    private var changes by mutableStateOf(0)

    /**
     * Kept as fields so setModel can remove the very instances it added.
     */
    private val dataFrameListener = DataFrameListener { changes++ }
    private val selectionListener = object : SelectionListener<R> {
        override fun selectionChanged(event: SelectionEvent<R>) {
            changes++
        }
    }
    private val filterListener = object : FilterListener<R> {
        override fun filterChanged(event: FilterEvent<R>) {
            changes++
        }
    }

    /**
     * Draws the header and the rows; each change redraws the rows, so that they show the data
     * frame as it is, and keeps their cells, so that the focused one keeps the focus.
     */
    override val nativeComponent = @Composable {
        Content()
    }

    @Composable
    private fun Content() {
        val dataFrame = dataFrame
        val horizontal = rememberScrollState()
        val vertical = rememberScrollState()
        if (dataFrame != null) {
            // Reading changes here recomputes the columns, the addresses and the visible rows on
            // every event.
            changes.let { _ ->
                val columns = dataFrame.columns().filter { hidden[it] != true }
                // Maps each row to its position in frame order, which isCellEditable needs; for
                // rows a, b, c this gives a to 0, b to 1, c to 2, and a sorted b still passes 1.
                val addresses = dataFrame.rows().withIndex().associate { it.value to it.index }
                Column(Modifier.border(1.dp, Color.Gray).then(height?.let { Modifier.height(it.dp) } ?: Modifier)) {
                    // The header gets the same horizontal scroll state as the body rows, so their
                    // columns stay aligned while scrolling.
                    TableRow(columns, horizontal, Modifier.background(Color(0xFFE0E0E0))) {
                        Text(labels[it] ?: it.toString(), fontWeight = FontWeight.Bold)
                    }
                    Column(Modifier.verticalScroll(vertical)) {
                        // key(row) ties each row's composition to its key, so sorting or filtering
                        // moves cell state with the row, not with its position.
                        for (row in visibleRows(dataFrame)) key(row) {
                            // A row counts as selected only if a visual and selection exist and
                            // isSelected returns true.
                            val selected = visual?.selection?.isSelected(row) == true
                            TableRow(columns, horizontal, Modifier.background(if (selected) Color(0xFFBBDEFB) else Color.White).clickable { interact(row) }) {
                                // getValue throws for a row absent from addresses; visibleRows
                                // filters the same rows() to keep them matched.
                                Cell(dataFrame, row, addresses.getValue(row), it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Constrained columns share the width; otherwise each keeps its own, and the columns past the
     * frozen ones scroll sideways.
     */
    @Composable
    private fun TableRow(columns: List<C>, scroll: ScrollState, modifier: Modifier, cell: @Composable (C) -> Unit) {
        Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Every column gets weight 1, so four columns each take a quarter of the width.
            if (resizePolicy == Table.ColumnResizePolicy.Constrained) {
                for (column in columns) Box(Modifier.weight(1f).padding(4.dp)) { cell(column) }
            } else {
                // With frozenCount 1 and columns a, b, c, column a stays fixed and b and c scroll;
                // each column is 120 dp wide.
                for (column in columns.take(frozenCount)) Box(Modifier.width(120.dp).padding(4.dp)) { cell(column) }
                Row(Modifier.horizontalScroll(scroll), verticalAlignment = Alignment.CenterVertically) {
                    for (column in columns.drop(frozenCount)) Box(Modifier.width(120.dp).padding(4.dp)) { cell(column) }
                }
            }
        }
    }

    /**
     * A cell that its data frame marks read-only takes no input: its component shows, under a
     * cover that takes the pointer, and it gets no editor. Reading [changes] redraws it.
     */
    @Composable
    private fun Cell(dataFrame: DataFrame<R, C, V>, row: R, rowAddress: Int, column: C) {
        // Reading changes inside the cell re-reads the value on each event, although the cell's
        // parameters have not changed.
        val value = changes.let { dataFrame.getValueAt(row, column) }
        val editor = editors[column]
        // isCellEditable takes the column's index in the full columns() list, hidden ones
        // included, not in the filtered list; frames that are not mutable are never read-only
        // here.
        val readOnly = dataFrame is MutableDataFrame<R, C, V> && !dataFrame.isCellEditable(rowAddress, dataFrame.columns().indexOf(column))
        // All five must hold: editing on, a mutable frame, a cell that is not read-only, an editor
        // set, and the editor accepting this value.
        if (editing && dataFrame is MutableDataFrame<R, C, V> && !readOnly && editor != null && editor.isEditable(row, column, value)) {
            EditorCell(dataFrame, row, column, editor, value)
        } else {
            @Suppress("UNCHECKED_CAST")
            val label = CPFactory.instance.createLabel((formats[column] as CPFormat<V>?)?.format(value) ?: value?.toString() ?: "")
            Box {
                (renderers[column]?.render(label, row, column, value) ?: label).nativeComponent()
                // Sized to the component and drawn above it, this cover consumes every pointer
                // event for as long as the cell is shown.
                if (readOnly) Box(Modifier.matchParentSize().pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } } })
            }
        }
    }

    /**
     * A text field that writes its entry, parsed by the editor's format, when Enter is pressed or
     * it loses the focus; an empty entry writes null, and one that does not parse is refused.
     */
    @Composable
    private fun EditorCell(dataFrame: MutableDataFrame<R, C, V>, row: R, column: C, editor: Table.CellEditor<R, C, V>, value: V?) {
        val format = editor.format
        val shown = format?.format(value) ?: value?.toString() ?: ""
        // Keyed on value, so a new value from the frame resets the text and drops unsaved typing.
        var text by remember(value) { mutableStateOf(shown) }
        // The last text written, so that the focus loss of a cell that the write has made stale
        // does not write it again (to what may by then be another row).
        var committed by remember(value) { mutableStateOf(shown) }
        // With a number format and committed "5": "abc" parses to null and reverts to "5"; ""
        // writes null; "7" writes 7; unchanged text writes nothing.
        val commit = {
            @Suppress("UNCHECKED_CAST")
            val parsed = if (text.isBlank()) null else if (format != null) format.parse(text) else text as V
            if (text != committed) {
                if (text.isNotBlank() && parsed == null) text = committed else {
                    committed = text
                    dataFrame.setValueAt(row, column, parsed)
                }
            }
        }
        // onFocusChanged also reports the initial unfocused state, and commit ignores it because
        // text still equals committed.
        TextField(text, { text = it }, Modifier.fillMaxWidth().onFocusChanged { if (!it.isFocused) commit() }, singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = { commit() }))
    }

    /**
     * Filters first, then sorts with UniversalComparator on the sort column's values; sortedWith
     * is stable, so rows a, b, c with values 3, 1, 3 become b, a, c.
     */
    private fun visibleRows(dataFrame: DataFrame<R, C, V>): List<R> {
        // A row is dropped only if the filter says true, so with no visual every row shows.
        val rows = dataFrame.rows().filter { visual?.filter?.isFiltered(it) != true }
        val column = sortColumn ?: return rows
        return rows.sortedWith(compareBy(UniversalComparator()) { dataFrame.getValueAt(it, column) })
    }

    /**
     * Applies the interaction mode to the visual for a click on [row].
     */
    private fun interact(row: R) {
        // Without a visual, clicks are ignored.
        val visual = visual ?: return
        when (interactionMode?.getValue() as InteractionMode?) {
            InteractionMode.Select -> {
                // Clearing the other rows before selecting this one leaves the clicked row as the
                // only selection.
                visual.selection.setSelectedIterableState(visual.selection.filter { it != row }, false)
                visual.selection.setSelectedIterableState(listOf(row), true)
            }
            InteractionMode.Toggle -> visual.selection.setSelectedIterableState(listOf(row), !visual.selection.isSelected(row))
            // The filter listener then bumps changes, and the row disappears on the next
            // composition.
            InteractionMode.Filter -> visual.filter.setFiltered(row, true)
            InteractionMode.Details -> visual.probing.setSelected(row)
            InteractionMode.None, null -> {}
        }
    }

    /**
     * Detaches from the old frame and visual first, so events from a model no longer shown stop
     * bumping changes; null arguments leave the table empty.
     */
    override fun setModel(dataFrame: DataFrame<R, C, V>?, visual: Visual<R, C>?) {
        this.dataFrame?.removeDataFrameListener(dataFrameListener)
        this.visual?.selection?.removeSelectionListener(selectionListener)
        this.visual?.filter?.removeFilterListener(filterListener)
        dataFrame?.addDataFrameListener(dataFrameListener)
        visual?.selection?.addSelectionListener(selectionListener)
        visual?.filter?.addFilterListener(filterListener)
        this.dataFrame = dataFrame
        this.visual = visual
    }

    override fun setLabel(column: C, label: String?) {
        labels[column] = label
    }

    override fun setColumnResizePolicy(policy: Table.ColumnResizePolicy?) {
        resizePolicy = policy
    }

    override fun setPrefHeight(height: Double) {
        this.height = height
    }

    override fun setEditable(editable: Boolean) {
        editing = editable
    }

    override fun setColumnVisible(column: C, visible: Boolean) {
        // Stored as a hidden flag, so columns never mentioned stay visible.
        hidden[column] = !visible
    }

    override fun setCellEditor(column: C, editor: Table.CellEditor<R, C, V>?) {
        editors[column] = editor
    }

    override fun setCellRenderer(column: C, renderer: Table.CellRenderer<R, C, V>?) {
        renderers[column] = renderer
    }

    override fun setSortKey(column: C?) {
        sortColumn = column
    }

    override var colorTheme: MutableProperty<ColorTheme> = SimpleProperty.newInstance(LightColorTheme())

    override fun setFormat(column: C, format: CPFormat<*>?) {
        formats[column] = format
    }

    /**
     * Not clamped: a count above the number of columns freezes them all.
     */
    override fun setFrozenColumnCount(columnCount: Int) {
        frozenCount = columnCount
    }


}

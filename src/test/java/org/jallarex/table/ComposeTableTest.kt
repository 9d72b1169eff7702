/*
 * Shows a data frame in the Compose table with a visual. It checks header labels, formats,
 * renderers, filtering, cell editing with parsing, focus after an edit and selection by click.
 */
package org.jallarex.table

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.daltevex.colormapping.implementation.SimpleColorMapping
import com.daltevex.common.format.CPFormat
import com.daltevex.common.format.FormatFactory
import com.daltevex.visual.SimpleVisual
import com.daltevex.visual.SimpleVisualObjects
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.component.CPFactory
import org.jallarex.example.ListDataFrame
import org.jallarex.palette.PaletteFactory
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class ComposeTableTest {
    @get:Rule
    val rule = createComposeRule()

    private val df = ListDataFrame(linkedMapOf("Name" to String::class, "Count" to Int::class, "Weight" to Double::class),
        listOf(mutableListOf<Any?>("b", 2, 0.5), mutableListOf<Any?>("a", 7, 1.25), mutableListOf<Any?>("c", 4, 3.0)))
    private val visual = SimpleVisual(SimpleVisualObjects(df), SimpleColorMapping(ColorMapFactory(PaletteFactory.instance), df))
    private val table = DefaultTableFactory.createTable<Int, String, Any>()

    private fun show() {
        // Settings made before this call, such as labels, formats and editors, are in place when
        // the table is first composed.
        table.setModel(df, visual)
        rule.setContent { table.nativeComponent() }
    }

    private fun showEditableWeight() {
        // Makes the table editable and gives Weight an editor that accepts every cell and parses
        // with a decimal format.
        table.setEditable(true)
        table.setCellEditor("Weight", object : Table.CellEditor<Int, String, Any> {
            override fun isEditable(row: Int, column: String, value: Any?) = true
            override val format = FormatFactory.getInstance().createDecimalFormat()
        })
        show()
    }

    @Test
    fun showsLabelFormatRendererAndHidesFilteredRow() {
        table.setLabel("Count", "Number")
        table.setFormat("Weight", object : CPFormat<Any> {
            override fun format(value: Any?) = "$value kg"
            override fun parse(text: String): Any? = null
        })
        // Name cells render as labels that wrap the value in angle brackets.
        table.setCellRenderer("Name") { _, _, _, v -> CPFactory.instance.createLabel("<$v>") }
        show()
        rule.onNodeWithText("Number").assertExists()
        rule.onNodeWithText("Count").assertDoesNotExist()
        rule.onNodeWithText("<a>").assertExists()
        rule.onNodeWithText("1.25 kg").assertExists()
        // Filtering row 1, named a, removes all its cells while row 0 stays.
        rule.runOnIdle { visual.filter.setFiltered(1, true) }
        rule.onNodeWithText("<a>").assertDoesNotExist()
        rule.onNodeWithText("1.25 kg").assertDoesNotExist()
        rule.onNodeWithText("<b>").assertExists()
    }

    @Test
    fun editWritesParsedValueAndRefusesBadEntry() {
        showEditableWeight()
        // Weight 3.0 appears as 3 under the decimal format.
        rule.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("8")
        rule.onNode(hasSetTextAction() and hasText("8")).performImeAction()
        rule.runOnIdle { assertEquals(8.0, (df.getValueAt(2, "Weight") as Number).toDouble(), 0.0) }
        // abc does not parse, so committing it restores the text 8 and leaves the stored value at
        // 8.0.
        rule.onNode(hasSetTextAction() and hasText("8")).performTextReplacement("abc")
        rule.onNode(hasSetTextAction() and hasText("abc")).performImeAction()
        rule.onNode(hasSetTextAction() and hasText("8")).assertExists()
        rule.runOnIdle { assertEquals(8.0, (df.getValueAt(2, "Weight") as Number).toDouble(), 0.0) }
    }

    @Test
    fun cellClickedAfterEditKeepsFocus() {
        showEditableWeight()
        // The edit is not committed yet; clicking another cell commits it and moves the focus
        // there.
        rule.onNode(hasSetTextAction() and hasText("0.5")).performTextReplacement("0.75")
        rule.onNode(hasSetTextAction() and hasText("1.25")).performClick()
        rule.runOnIdle { assertEquals(0.75, (df.getValueAt(0, "Weight") as Number).toDouble(), 0.0) }
        // Text typed into the focused cell appends to 1.25, giving 1.257.
        rule.onNode(hasSetTextAction() and hasText("1.25")).assertIsFocused().performTextInput("7")
        rule.onNode(hasSetTextAction() and hasText("1.257")).performImeAction()
        rule.runOnIdle { assertEquals(1.257, (df.getValueAt(1, "Weight") as Number).toDouble(), 0.0) }
    }

    @Test
    fun clickSelectsOnlyThatRow() {
        // In Select mode a click replaces the selection: row 0 is preselected, and clicking c
        // leaves only row 2.
        table.interactionMode!!.setValue(InteractionMode.Select)
        visual.selection.setSelectedIterableState(listOf(0), true)
        show()
        rule.onNodeWithText("c").performClick()
        rule.runOnIdle { assertEquals(listOf(2), visual.selection.toList()) }
    }
}

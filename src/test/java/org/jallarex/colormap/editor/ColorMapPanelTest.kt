/*
 * Drives the colour map editor panel through Compose UI tests over a colour mapping of a three-row
 * frame. It checks the map type shown per column, categorical recolouring, the range commands,
 * threshold editing in the custom table and read-only colour cells.
 */
package org.jallarex.colormap.editor

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.daltevex.colormapping.implementation.SimpleColorMapping
import org.jallarex.color.colorOf
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.example.ListDataFrame
import org.jallarex.palette.CustomPalette
import org.jallarex.palette.PaletteFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test

class ColorMapPanelTest {
    @get:Rule
    val rule = createComposeRule()

    private val df = ListDataFrame(linkedMapOf("Name" to String::class, "Weight" to Double::class, "Delta" to Double::class),
        listOf(mutableListOf<Any?>("b", 20.0, -6.0), mutableListOf<Any?>("a", 10.0, -10.0), mutableListOf<Any?>("c", 30.0, -2.0)))
    private val mapping = SimpleColorMapping(ColorMapFactory(PaletteFactory.instance), df)
    private val panel = CPColorMapEditorFactory.instance.createColorMapPanel<String>()

    /**
     * Composes the panel first, then assigns the model and selects the column on the idle UI
     * thread, so the panel reacts to changes made after composition.
     */
    private fun show(column: String) {
        rule.setContent { panel.component.nativeComponent() }
        rule.runOnIdle {
            panel.model = mapping
            mapping.getColorSelection().setSelected(column)
        }
    }

    /**
     * Switches Weight, which spans 10 to 30, to its custom map and returns that map's palette,
     * whose five thresholds show as 10, 15, 20, 25 and 30.
     */
    private fun showCustom(): CustomPalette {
        show("Weight")
        rule.onNodeWithText("Custom").performClick()
        return rule.runOnIdle { mapping.getCustomColorMap("Weight")!!.getPalette() as CustomPalette }
    }

    /**
     * Finds an editable text field showing the given text; an empty text matches the placeholder
     * row for a new threshold.
     */
    private fun threshold(text: String) = rule.onNode(hasSetTextAction() and hasText(text))

    @Test
    fun typeFollowsColumnAndRadioButtonSwitchesMap() {
        show("Name")
        rule.onNodeWithText("Categorical").assertIsSelected()
        rule.onNodeWithText("b").assertExists()
        rule.runOnIdle { mapping.getColorSelection().setSelected("Weight") }
        rule.onNodeWithText("Predefined").assertIsSelected()
        rule.onNodeWithText("Custom").performClick().assertIsSelected()
        // Choosing Custom makes the custom map the current one for Weight.
        rule.runOnIdle { assertSame(mapping.getCustomColorMap("Weight"), mapping.getCurrentColorMap("Weight")) }
    }

    @Test
    fun categoricalPickerRecoloursValue() {
        show("Name")
        rule.onNode(hasContentDescription("Color") and hasAnyAncestor(hasText("b"))).performClick()
        rule.onNodeWithContentDescription("255, 0, 0").performClick()
        rule.runOnIdle { assertEquals(colorOf(255, 0, 0), mapping.getCategoricalColorMap("Name")!!.getColor("b")) }
    }

    @Test
    fun rangeCommandsOnNegativeColumn() {
        show("Delta")
        val interval = rule.runOnIdle { mapping.getPredefinedColorMap("Delta")!!.interval!! }
        // The commands run in order on the same interval. Delta's data span -10 to -2, the
        // symmetrical range becomes -10 to 10, and the rounded range becomes -10 to -1.
        for ((command, range) in listOf("Set to Symmetrical Range around 0" to (-10.0 to 10.0), "Set to Rounded Range" to (-10.0 to -1.0))) {
            rule.onNodeWithText("▾").performClick()
            rule.onNodeWithText(command).performClick()
            rule.runOnIdle { assertEquals(range, interval.start to interval.end) }
        }
    }

    @Test
    fun customTableEditsAddsAndRemovesThresholds() {
        val palette = showCustom()
        val colors = rule.runOnIdle { palette.getEntries().map { it.getColor() } }
        // Reads the colour the palette gives at fraction 0.1 before any edit; the entry added
        // there is expected to carry it.
        val added = rule.runOnIdle { palette.getColor(0.1)!! }
        // 15 becomes 17, which sits at fraction (17 - 10) / 20 = 0.35 over the 10 to 30 range.
        threshold("15").performTextReplacement("17")
        threshold("17").performImeAction()
        // Typing 12 in the empty row adds an entry at (12 - 10) / 20 = 0.1.
        threshold("").performTextReplacement("12")
        threshold("12").performImeAction()
        threshold("25").performTextClearance()
        // Committing the cleared field removes the 0.75 entry, and its colour does not reappear in
        // the result.
        rule.onAllNodes(hasSetTextAction() and hasText(""))[0].performImeAction()
        rule.runOnIdle {
            assertEquals(listOf(0.0 to colors[0], 0.1 to added, 0.35 to colors[1], 0.5 to colors[2], 1.0 to colors[4]),
                palette.getEntries().map { it.getFraction() to it.getColor() })
        }
    }

    @Test
    fun readOnlyColourCellsOpenNoMenu() {
        val palette = showCustom()
        val entries = rule.runOnIdle { palette.getEntries().map { it.getFraction() to it.getColor() } }
        // In Bands mode the last threshold's colour (4) and the placeholder's (5) are read-only.
        for (index in listOf(4, 5)) {
            rule.onAllNodesWithContentDescription("Color")[index].performScrollTo().performClick()
            rule.onNodeWithContentDescription("0, 160, 0").assertDoesNotExist()
        }
        rule.runOnIdle { assertEquals(entries, palette.getEntries().map { it.getFraction() to it.getColor() }) }
    }

    @Test
    fun bandsLastEntryColourIsTransparent() {
        showCustom()
        // Swatches 0..5 are the table's rows; a transparent one shows the white row behind it.
        val swatch = rule.onAllNodesWithContentDescription("Color")[4].performScrollTo()
        val pixels = swatch.captureToImage().toPixelMap()
        assertEquals(Color.White, pixels[pixels.width / 2, pixels.height / 2])
    }
}

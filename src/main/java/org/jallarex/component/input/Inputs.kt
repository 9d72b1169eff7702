/*
 * Holds the input components that edit a property: a number text field, a slider, and a colour
 * swatch with a menu to pick from. Each keeps its bound property in snapshot state and reads it
 * through observe, so changes made elsewhere redraw it. User input goes straight back through
 * setValue. With no property bound, each is drawn disabled.
 */
package org.jallarex.component.input

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Slider
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.daltevex.common.crossplatform.CPHelper
import com.daltevex.common.format.CPFormat
import com.daltevex.common.properties.MutableProperty
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.component.CPComponent
import org.jallarex.component.observe
import org.jallarex.component.toColor

/**
 * A text field for a number property: it shows the value through [format] when one is set, and
 * writes each entry that parses; [convert] makes the property's number type.
 */
class CPSpinner<T : Number>(private val convert: (Number) -> T) : CPComponent {
    /**
     * Bound by assignment after construction. Until then the field is disabled, the value accessor
     * reads null and writes are dropped.
     */
    var property by mutableStateOf<MutableProperty<T?>?>(null)
    var format by mutableStateOf<CPFormat<Any>?>(null)

    var value: T?
        get() = property?.getValue()
        set(value) {
            property?.setValue(value)
        }

    /**
     * Tries the format first, then the number's own toString, then empty text for null; with no
     * format, 2.5 shows as "2.5".
     */
    private fun show(value: T?) = format?.format(value) ?: value?.toString() ?: ""

    /**
     * Uses the format when set. When there is no format, or it gives null, the trimmed text is
     * read as a Double, so "abc" gives null. A number goes through convert, so " 3.7" in an
     * integer spinner yields 3. A temporal value is first turned into a double by the helper.
     * Anything else is rejected.
     */
    private fun parse(text: String): T? = when (val parsed = format?.parse(text) ?: text.trim().toDoubleOrNull()) {
        is Number -> convert(parsed)
        null -> null
        else -> if (CPHelper.getInstance().isTemporalValue(parsed)) convert(CPHelper.getInstance().doubleTemporalValue(parsed)) else null
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        val property = property
        val value = property?.observe()
        // The text is local edit state, reset only when the property or format changes, so
        // half-typed input such as "1." survives recomposition.
        var text by remember(property, format) { mutableStateOf(show(value)) }
        LaunchedEffect(value) {
            // Replaces the text only when it no longer parses to the new value. Typing "1.50"
            // writes 1.5, and on that echo "1.50" still parses to 1.5, so the user's text stays. A
            // change made elsewhere replaces the text.
            if (parse(text) != value) text = show(value)
        }
        TextField(text, {
            text = it
            // Text that does not parse stays in the field but writes nothing, so the property
            // keeps its last good value.
            parse(it)?.let { parsed -> property?.setValue(parsed) }
        }, Modifier.width(160.dp), enabled = property != null, singleLine = true)
    }
}

/**
 * Slides from [minimum] to [maximum], bound to its property.
 */
class CPSlider : CPComponent {
    var minimum by mutableStateOf(0.0)
    var maximum by mutableStateOf(100.0)
    var property by mutableStateOf<MutableProperty<Double>?>(null)

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        val property = property
        // Unbound, the thumb sits at minimum. The range is rebuilt from minimum and maximum on
        // each composition, and each drag step writes a Double back.
        val value = property?.observe() ?: minimum
        Slider(value.toFloat(), { property?.setValue(it.toDouble()) }, Modifier.width(220.dp), property != null, minimum.toFloat()..maximum.toFloat())
    }
}

/**
 * A swatch of the property's colour, plain when it holds none; a click offers colours to pick.
 */
class CPColorPicker(property: MutableProperty<MkColor?>?) : CPComponent {
    var property by mutableStateOf(property)

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        val property = property
        val color = property?.observe()
        var expanded by remember { mutableStateOf(false) }
        Box {
            // A null colour shows as a transparent box inside the border; the click that opens the
            // menu is disabled when no property is bound.
            Box(Modifier.size(48.dp, 20.dp).border(1.dp, Color.DarkGray).background(color?.toColor() ?: Color.Transparent)
                .clickable(property != null) { expanded = true }.semantics { contentDescription = "Color" })
            DropdownMenu(expanded, { expanded = false }) {
                // Lays the twelve choices out four to a row, giving three rows.
                for (row in choices.chunked(4)) {
                    Row {
                        for (choice in row) {
                            // Each swatch writes its colour and closes the menu; its accessibility
                            // description is its red, green and blue values.
                            Box(Modifier.size(28.dp).background(choice.toColor()).clickable {
                                property?.setValue(choice)
                                expanded = false
                            }.semantics { contentDescription = "${choice.red}, ${choice.green}, ${choice.blue}" })
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every picker; the list order is the on-screen order, row by row.
         */
        val choices = listOf(
            colorOf(255, 0, 0), colorOf(255, 128, 0), colorOf(255, 255, 0), colorOf(0, 160, 0),
            colorOf(0, 200, 200), colorOf(0, 0, 255), colorOf(128, 0, 192), colorOf(255, 0, 255),
            colorOf(128, 64, 0), colorOf(255, 255, 255), colorOf(128, 128, 128), colorOf(0, 0, 0),
        )
    }
}

/*
 * Holds the button-like Compose components. Each keeps its model (property, selection, items or
 * commands) in snapshot state, so assigning a new model after the component is shown redraws it.
 * Each draws through a private Content composable that copies that state into a local first.
 * Values are read through observe, so changes made on the model side redraw too, and user clicks
 * write back into the same model.
 */
package org.jallarex.component.button

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.daltevex.common.command.AbstractUICommand
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.selection.MutableSingleSelection
import org.jallarex.component.CPComponent
import org.jallarex.component.observe

class CPButton(private val text: String) : CPComponent {
    override val nativeComponent = @Composable {
        Button(onClick = {}) { Text(text) }
    }
}

/**
 * Shows and sets the Boolean property it is bound to.
 */
class CPCheckBox(private val text: String, property: MutableProperty<Boolean>?) : CPComponent {
    /**
     * Public and snapshot-backed, so binding another property later redraws the box; null shows it
     * unchecked and disabled.
     */
    var property by mutableStateOf(property)

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        // Reads the delegated state once, so the checked value, enabled flag and click handler all
        // use the same property in this composition.
        val property = property
        val checked = property?.observe() ?: false
        // The whole row, label included, is the toggle target. The Checkbox gets a null
        // onCheckedChange, so it only shows the state and does not handle clicks itself.
        Row(Modifier.toggleable(checked, property != null, Role.Checkbox) { property?.setValue(it) }, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked, null, enabled = property != null)
            Text(text)
        }
    }
}

/**
 * One radio button an item, bound to a single selection.
 */
class CPRadioButtons<T>(selection: MutableSingleSelection<T>?, private val items: List<T>) : CPComponent {
    private var boundSelection by mutableStateOf(selection)
    /**
     * Per-item overrides set through setEnabled; an item never set counts as enabled, as the
     * lookup in Content shows. Keys match by the items' equals and hashCode, and a change redraws
     * the buttons.
     */
    private val enabled = mutableStateMapOf<T, Boolean>()

    fun setSelection(selection: MutableSingleSelection<T>) {
        boundSelection = selection
    }

    fun setEnabled(item: T, enabled: Boolean) {
        this.enabled[item] = enabled
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        val selection = boundSelection
        // With no selection bound, selected is null and the click handlers below do nothing.
        val selected = selection?.observe()
        Row {
            for (item in items) {
                val isEnabled = enabled[item] ?: true
                // An item is marked when it equals the selected value under ==, for example a
                // column name String equal to the one held in the selection.
                Row(Modifier.selectable(selected == item, isEnabled, Role.RadioButton) { selection?.setSelected(item) }.padding(end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected == item, null, enabled = isEnabled)
                    Text(item.toString())
                }
            }
        }
    }
}

/**
 * Shows the selected item and offers the items, each drawn by the renderer (else as text).
 */
class CPComboBox<T> : CPComponent {

    interface ItemRenderer<T> {
        fun render(item: T?): CPComponent
    }

    /**
     * Model and renderer are snapshot state, so calling setModel or setRenderer after the box is
     * shown redraws it with the new items.
     */
    private var selection by mutableStateOf<MutableSingleSelection<T>?>(null)
    private var items by mutableStateOf(listOf<T>())
    private var itemRenderer by mutableStateOf<ItemRenderer<T>?>(null)

    fun setModel(selection: MutableSingleSelection<T>, items: List<T>) {
        this.selection = selection
        this.items = items
    }

    fun setRenderer(renderer: ItemRenderer<T>) {
        itemRenderer = renderer
    }

    @Composable
    private fun Item(item: T?) {
        // Asks the renderer for a component on every composition and invokes it in place; with no
        // renderer, a null item shows as empty text.
        itemRenderer?.render(item)?.nativeComponent?.invoke() ?: Text(item?.toString() ?: "")
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        // The open flag is remembered per call site, not stored on the component, so two places
        // showing the same combo box open independently.
        var expanded by remember { mutableStateOf(false) }
        val selection = selection
        val selected = selection?.observe()
        Box {
            // The 220 dp bordered box shows the current item and opens the menu on click; the menu
            // is placed relative to the outer Box.
            Box(Modifier.width(220.dp).border(1.dp, Color.Gray).clickable { expanded = true }.padding(4.dp)) { Item(selected) }
            DropdownMenu(expanded, { expanded = false }) {
                for (item in items) {
                    DropdownMenuItem({
                        // Picking writes the selection and closes the menu; the shown item then
                        // updates through observe, not from here.
                        selection?.setSelected(item)
                        expanded = false
                    }) { Item(item) }
                }
            }
        }
    }
}

/**
 * A click runs the default command; the arrow opens a menu of the added commands.
 */
class CPSplitMenuButton : CPComponent {
    /**
     * Read at click time, so reassigning it changes both the caption and what the main button
     * runs.
     */
    var defaultCommand by mutableStateOf<AbstractUICommand?>(null)
    private val commands = mutableStateListOf<AbstractUICommand>()

    fun addCommand(command: AbstractUICommand) {
        commands.add(command)
    }

    /**
     * Compose has no style classes.
     */
    fun setStyleClass(vararg styleClasses: String) {
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        var expanded by remember { mutableStateOf(false) }
        Row {
            // The main button and the menu items both pass this component as the command's
            // argument. With no default command the caption is empty and a click does nothing.
            Button({ defaultCommand?.execute(this@CPSplitMenuButton) }) { Text(defaultCommand?.name ?: "") }
            Box {
                Button({ expanded = true }) { Text("▾") }
                DropdownMenu(expanded, { expanded = false }) {
                    for (command in commands) {
                        DropdownMenuItem({
                            // Closes the menu before running the command, so the menu is dismissed
                            // even if the command throws.
                            expanded = false
                            command.execute(this@CPSplitMenuButton)
                        }) { Text(command.name) }
                    }
                }
            }
        }
    }
}

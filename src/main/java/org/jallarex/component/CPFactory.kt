/*
 * Builds the Compose components from one shared factory; the private constructor leaves the
 * companion's instance as the only one. Most methods forward straight to a component constructor.
 * A few fix arguments. Labels are bare Text wrappers. Radio buttons made from bare items start
 * with no selection. The two spinners differ only in the number conversion they pass.
 */
package org.jallarex.component

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.selection.MutableSingleSelection
import org.jallarex.color.MkColor
import org.jallarex.component.button.CPButton
import org.jallarex.component.button.CPCheckBox
import org.jallarex.component.button.CPComboBox
import org.jallarex.component.button.CPRadioButtons
import org.jallarex.component.button.CPSplitMenuButton
import org.jallarex.component.input.CPColorPicker
import org.jallarex.component.input.CPSlider
import org.jallarex.component.input.CPSpinner
import org.jallarex.component.panel.CPCanvas
import org.jallarex.component.panel.CPFillMiddlePanel
import org.jallarex.component.panel.CPFormPanel
import org.jallarex.component.panel.CPOverlayPanel
import org.jallarex.component.panel.CPVerticalFlowPanel

/**
 * Makes the Compose components.
 */
class CPFactory private constructor() {

    fun createVerticalFlowPanel(vararg components: CPComponent) = CPVerticalFlowPanel(*components)

    fun createFormPanel() = CPFormPanel()

    fun createFillMiddlePanel() = CPFillMiddlePanel()

    fun createOverlayPanel() = CPOverlayPanel()

    fun createButton(text: String) = CPButton(text)

    fun createLabel(text: String): CPComponent = object : CPComponent {
        override val nativeComponent = @Composable { Text(text) }
    }

    fun createCheckBox(text: String, property: MutableProperty<Boolean>? = null) = CPCheckBox(text, property)

    /**
     * Copies the array into a list and binds the selection at once. The vararg form below leaves
     * the selection null until setSelection is called on the result.
     */
    fun <T> createRadioButtons(selection: MutableSingleSelection<T>, items: Array<T>) = CPRadioButtons(selection, items.toList())

    fun <T> createRadioButtons(vararg items: T) = CPRadioButtons(null, items.toList())

    fun <T> createComboBox() = CPComboBox<T>()

    fun createSplitMenuButton() = CPSplitMenuButton()

    /**
     * The lambda turns each parsed number into the spinner's type: here 2.5 stays 2.5, while the
     * integer spinner's toInt truncates it to 2.
     */
    fun createDoubleSpinner() = CPSpinner { it.toDouble() }

    fun createIntegerSpinner() = CPSpinner { it.toInt() }

    fun createSlider() = CPSlider()

    fun createColorPicker(property: MutableProperty<MkColor?>? = null) = CPColorPicker(property)

    fun createCanvas() = CPCanvas()

    companion object {
        // Created with the companion and shared by every caller.
        val instance = CPFactory()
    }
}

/*
 * Defines the contract for a component that Compose draws as a composable lambda, plus two bridges
 * from property and selection models into Compose state. Each observe keeps a state holder keyed
 * on its receiver. It registers a listener while the caller stays composed and removes it on
 * dispose, so a change in the model recomposes the caller.
 */
package org.jallarex.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyListener
import com.daltevex.common.selection.SingleSelection
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener
import org.jallarex.color.MkColor

/**
 * A component that Compose draws.
 */
interface CPComponent {
    val nativeComponent: @Composable () -> Unit
}

interface CPComponentProvider {
    val component: CPComponent
}

/**
 * The channels are Ints (the palette mixes them as Ints), so this picks Compose's 0–255 integer
 * constructor, with alpha last.
 */
fun MkColor.toColor() = Color(red, green, blue, alpha)

/**
 * The property's value, kept current while the caller is composed.
 */
@Composable
fun <T> MutableProperty<T>.observe(): T {
    val state = remember(this) { mutableStateOf(getValue()) }
    DisposableEffect(this) {
        val listener = PropertyListener<T> { _, _ -> state.value = getValue() }
        addPropertyListener(listener)
        // Reads again after subscribing, because the property may have changed between the
        // remembered read and this registration.
        state.value = getValue()
        onDispose { removePropertyListener(listener) }
    }
    return state.value
}

/**
 * The selected item, kept current while the caller is composed.
 */
@Composable
fun <T> SingleSelection<T>.observe(): T? {
    val state = remember(this) { mutableStateOf(selected) }
    DisposableEffect(this) {
        val listener = object : SingleSelectionListener<T> {
            override fun selectionChanged(event: SingleSelectionEvent<T>) {
                state.value = selected
            }
        }
        addSingleSelectionListener(listener)
        // Same catch-up read as for properties, covering changes made before the listener was
        // added.
        state.value = selected
        onDispose { removeSingleSelectionListener(listener) }
    }
    return state.value
}

/*
 * Holds at most one selected item and reports each change with the previous and the new item;
 * PropertySingleSelection sends writes through a property and changes its selection only on the
 * property's change events.
 */
package com.daltevex.common.selection

import com.daltevex.common.event.Listeners
import com.daltevex.common.properties.MutableProperty
import com.daltevex.common.properties.PropertyListener

open class SimpleSingleSelection<T>(initial: T? = null) : MutableSingleSelection<T> {
    private val listeners = Listeners<SingleSelectionListener<T>>()

    private var current: T? = initial

    override val selected: T? get() = current

    override fun setSelected(item: T?) = assign(item)

    /**
     * Holds [item] and tells the listeners, unless it is already held.
     */
    protected fun assign(item: T?) {
        val previous = current
        // An equal item, or null over null, sends no event.
        if (previous != item) {
            current = item
            listeners.notify { it.selectionChanged(SingleSelectionEvent(previous, item)) }
        }
    }

    override fun addSingleSelectionListener(listener: SingleSelectionListener<T>) = listeners.add(listener)

    override fun addWeakSingleSelectionListener(listener: SingleSelectionListener<T>) = listeners.addWeak(listener)

    override fun removeSingleSelectionListener(listener: SingleSelectionListener<T>) = listeners.remove(listener)
}

/**
 * A single selection whose selected item is the value of a property, both ways.
 */
class PropertySingleSelection<T>(private val property: MutableProperty<T>) : SimpleSingleSelection<T>(property.getValue()) {
    private val listener = PropertyListener<T> { _, newValue -> assign(newValue) }

    init {
        property.addPropertyListener(listener)
    }

    @Suppress("UNCHECKED_CAST")
    override fun setSelected(item: T?) = property.setValue(item as T)
}

/*
 * Keeps the selected items in insertion order and sends one event per batch that changes anything.
 */
package com.daltevex.common.selection

import com.daltevex.common.event.Listeners

class SimpleSelection<T> : MutableSelection<T> {
    private val items = LinkedHashSet<T>()
    private val listeners = Listeners<SelectionListener<T>>()

    override val selectedCount: Int get() = items.size

    override fun isSelected(item: T) = items.contains(item)

    /**
     * Iterates over a snapshot, so the selection may be changed while a caller loops over it.
     */
    override fun iterator(): Iterator<T> = items.toList().iterator()

    /**
     * The items are copied first, so a view over this selection may be passed.
     */
    override fun setSelectedIterableState(items: Iterable<T>, state: Boolean) {
        // map runs before any, so every item is added or removed even after the first change is
        // found.
        val changed = items.toList().map { if (state) this.items.add(it) else this.items.remove(it) }.any { it }
        if (changed) listeners.notify { it.selectionChanged(SelectionEvent(this)) }
    }

    override fun addSelectionListener(listener: SelectionListener<T>) = listeners.add(listener)

    override fun addWeakSelectionListener(listener: SelectionListener<T>) = listeners.addWeak(listener)

    override fun removeSelectionListener(listener: SelectionListener<T>) = listeners.remove(listener)
}

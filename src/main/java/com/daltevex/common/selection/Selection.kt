/*
 * Defines a multi-item selection that can be iterated and queried, with listeners told of changes;
 * the mutable form selects or deselects many items in one call.
 */
package com.daltevex.common.selection

class SelectionEvent<T>(val selection: Selection<T>)

interface SelectionListener<T> {
    fun selectionChanged(event: SelectionEvent<T>)
}

interface Selection<T> : Iterable<T> {
    val isActive: Boolean get() = selectedCount > 0
    val selectedCount: Int
    fun isSelected(item: T): Boolean
    fun addSelectionListener(listener: SelectionListener<T>)
    fun addWeakSelectionListener(listener: SelectionListener<T>)
    fun removeSelectionListener(listener: SelectionListener<T>)
}

interface MutableSelection<T> : Selection<T> {
    fun setSelectedIterableState(items: Iterable<T>, state: Boolean)
}

/*
 * Describes a selection of at most one item, deriving count, activity, membership and iteration
 * from the selected item alone.
 */
package com.daltevex.common.selection

class SingleSelectionEvent<T>(val previousSelection: T?, val currentSelection: T?)

interface SingleSelectionListener<T> {
    fun selectionChanged(event: SingleSelectionEvent<T>)
}

/**
 * A selection of at most one item.
 */
interface SingleSelection<T> : Iterable<T> {
    val selected: T?
    val isActive: Boolean get() = selected != null
    val selectedCount: Int get() = if (selected != null) 1 else 0
    /**
     * A null selection matches no item, not even null.
     */
    fun isSelected(item: T) = selected != null && selected == item
    /**
     * Yields the selected item, or nothing when none is selected.
     */
    override fun iterator(): Iterator<T> = listOfNotNull(selected).iterator()
    fun addSingleSelectionListener(listener: SingleSelectionListener<T>)
    fun addWeakSingleSelectionListener(listener: SingleSelectionListener<T>)
    fun removeSingleSelectionListener(listener: SingleSelectionListener<T>)
}

interface MutableSingleSelection<T> : SingleSelection<T> {
    fun setSelected(item: T?)
    fun clearSelection() = setSelected(null)
}

/*
 * Defines filters that mark items as filtered out and tell listeners of changes; SimpleIndexFilter
 * keeps the marked items in a hash set and raises one event per actual change.
 */
package com.daltevex.common.filter

import com.daltevex.common.event.Listeners

class FilterEvent<T>(val filter: Filter<T>)

interface FilterListener<T> {
    fun filterChanged(event: FilterEvent<T>)
}

interface Filter<T> {
    val isActive: Boolean get() = filteredCount > 0
    val filteredCount: Int
    fun isFiltered(item: T): Boolean
    fun addFilterListener(listener: FilterListener<T>)
    fun addWeakFilterListener(listener: FilterListener<T>)
    fun removeFilterListener(listener: FilterListener<T>)
}

interface MutableIndexFilter<T> : Filter<T> {
    fun setFiltered(item: T, filtered: Boolean)
}

class SimpleIndexFilter<T> : MutableIndexFilter<T> {
    private val filtered = HashSet<T>()
    private val listeners = Listeners<FilterListener<T>>()

    override val filteredCount: Int get() = filtered.size

    override fun isFiltered(item: T) = filtered.contains(item)

    override fun setFiltered(item: T, filtered: Boolean) {
        // add or remove returns true only when the set changed, so filtering an item twice or
        // unfiltering an unmarked one sends no event.
        if (if (filtered) this.filtered.add(item) else this.filtered.remove(item)) {
            listeners.notify { it.filterChanged(FilterEvent(this)) }
        }
    }

    override fun addFilterListener(listener: FilterListener<T>) = listeners.add(listener)

    override fun addWeakFilterListener(listener: FilterListener<T>) = listeners.addWeak(listener)

    override fun removeFilterListener(listener: FilterListener<T>) = listeners.remove(listener)
}

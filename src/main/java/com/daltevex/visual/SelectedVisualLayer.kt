/*
 * Presents the members of a selection as a visual layer over a set of visual objects, leaving out
 * the currently probed object and any object the filter hides. A listener on the selection calls
 * notifyVisualChanged on every selection change. The plain iterator walks the selection itself.
 * iterable(from, to) walks an index range of the layer and keeps only the indices whose object is
 * selected. Both skip probed and filtered objects.
 */
package com.daltevex.visual

import com.daltevex.common.filter.Filter
import com.daltevex.common.selection.Selection
import com.daltevex.common.selection.SelectionEvent
import com.daltevex.common.selection.SelectionListener
import com.daltevex.common.selection.SingleSelection
import org.jallarex.visual.VisualObjects

open class SelectedVisualLayer<O>(
    private val visualObjects: VisualObjects<O>?,
    internal val selection: Selection<O>,
    internal val probing: SingleSelection<O>,
    internal val filter: Filter<O>?,
) : AbstractVisualLayer<O>() {

    /**
     * Kept in a field so the layer holds its own reference to the listener for as long as it
     * lives, since registration goes through addWeakSelectionListener.
     */
    private val selectionListener: SelectionListener<O> = object : SelectionListener<O> {
        override fun selectionChanged(event: SelectionEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        selection.addWeakSelectionListener(selectionListener)
    }

    /**
     * Zero when there are no visual objects or the selection is inactive, which also makes
     * iterator() hand back an empty iterator.
     */
    override fun getObjectCount(): Int = if (visualObjects != null && selection.isActive) visualObjects.objectCount else 0

    open val isActive: Boolean
        get() = selection.isActive

    // Selected objects, skipping the probed one and filtered ones when probing or filtering is active
    override fun iterator() = if (getObjectCount() > 0) {
        // The selection iterator is wrapped only when probing or an active filter could remove
        // items; otherwise items come straight from the selection.
        if (probing.isActive || (filter != null && filter.isActive)) {
            object : FilteredIterable<O>(selection.iterator()) {
                override fun condition(item: O): Boolean {
                    return !probing.isSelected(item) && (filter == null || !filter.isFiltered(item))
                }
            }.iterator()
        } else {
            selection.iterator()
        }
    } else {
        emptyList<O>().iterator()
    }

    override fun iterable(from: Int, to: Int): Iterable<O> = object : ObjectsIterable<O>(this@SelectedVisualLayer, from, to) {

        override fun condition(item: O): Boolean {
            return selection.isSelected(item) && !probing.isSelected(item) && (filter == null || !filter.isFiltered(item))
        }
    }

    override fun getObject(index: Int): O {
        // Requires visualObjects to be non-null, since the !! throws otherwise.
        return visualObjects!!.getObject(index)
    }

    // Iterates lazily over the items of the wrapped iterator that satisfy the condition
    protected abstract inner class FilteredIterable<O>(private val iterator: Iterator<O>) : Iterable<O> {

        abstract fun condition(item: O): Boolean

        /**
         * Items are fetched one step ahead: hasNext finds and caches the next matching item, and
         * next returns it, searching on its own only if hasNext was not called first. For wrapped
         * items a, b, c with b probed, the calls yield a, then c, and then hasNext is false. Every
         * iterator() call shares the one wrapped iterator, so a second call continues where the
         * first stopped.
         */
        override fun iterator(): Iterator<O> {
            return object : MutableIterator<O> {

                var nextEntry: O? = null
                var queryNext = true

                override fun hasNext(): Boolean {
                    if (queryNext) {
                        nextEntry = findNext()
                        queryNext = false
                    }

                    return nextEntry != null
                }

                override fun next(): O {
                    if (queryNext) {
                        nextEntry = findNext()
                    }

                    queryNext = true

                    // Once the wrapped iterator is exhausted nextEntry is null, so calling next
                    // past the end throws a NullPointerException from the !!.
                    return this.nextEntry!!
                }

                private fun findNext(): O? {
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (condition(item)) {
                            return item
                        }
                    }
                    // Null tells hasNext that nothing is left, so a null item in the wrapped
                    // iterator also ends iteration.
                    return null
                }

                override fun remove() {
                    throw UnsupportedOperationException()
                }
            }
        }
    }

}

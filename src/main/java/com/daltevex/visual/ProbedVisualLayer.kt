/*
 * Layer built around a single selection. It reports the selection's count, returns the selected
 * object for any index, and notifies its listeners whenever the selection changes.
 */
package com.daltevex.visual

import com.daltevex.common.selection.SingleSelection
import com.daltevex.common.selection.SingleSelectionEvent
import com.daltevex.common.selection.SingleSelectionListener
import org.jallarex.visual.VisualObjects

class ProbedVisualLayer<O>(private val visualObjects: VisualObjects<O>?, private val selection: SingleSelection<O>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() = selection.isActive

    private val singleSelectionListener = object : SingleSelectionListener<O>  {
        override fun selectionChanged(event: SingleSelectionEvent<O>) {
            notifyVisualChanged()
        }
    }

    init {
        selection.addWeakSingleSelectionListener(singleSelectionListener)
    }

    override fun iterator(): Iterator<O> {
        // Full iteration comes from the selection rather than from a scan over indices.
        return selection.iterator()
    }

    override fun getObject(index: Int): O {
        // The index is ignored, and every position maps to the one selected object.
        return selection.selected!!
    }

    override fun getObjectCount(): Int {
        // visualObjects is read only in this null check. With no backing objects or an inactive
        // selection, the layer reports itself empty.
        return if (visualObjects == null || !selection.isActive) 0 else selection.selectedCount
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                // Range scans call getObject, which returns the selected object at every index, so
                // each match here is that same object.
                return selection.isSelected(entry)
            }
        }
    }
}

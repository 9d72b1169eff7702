/*
 * Layer whose objects are those marked in the annotation selection. Range iteration tests each
 * indexed object against the selection, while full iteration is handed to the selection itself.
 */
package com.daltevex.visual

import com.daltevex.common.selection.Selection
import org.jallarex.visual.VisualObjects

class AnnonatedVisualLayer<O>(private val visualObjects: VisualObjects<O>, private val annotation: Selection<O>) : AbstractVisualLayer<O>() {

    val isActive: Boolean
        get() {
            return annotation.isActive
        }

    override fun iterator(): Iterator<O> {
        // Skips the inherited index scan, so full iteration does not go through visualObjects at
        // all.
        return annotation.iterator()
    }

    override fun getObject(index: Int): O {
        return visualObjects.getObject(index)
    }

    override fun getObjectCount(): Int {
        return visualObjects.objectCount
    }

    override fun iterable(from: Int, to: Int): Iterable<O> {
        return object : ObjectsIterable<O>(this, from, to)  {
            override fun condition(entry: O): Boolean {
                return annotation.isSelected(entry)
            }
        }
    }
}

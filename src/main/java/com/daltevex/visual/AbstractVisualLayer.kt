/*
 * Base for visual layers that expose a backing list of objects by index and yield only the objects
 * that pass a per-layer condition. Subclasses supply getObject, getObjectCount and iterable,
 * usually by returning an ObjectsIterable that defines condition. The default iterator covers
 * indices 0 to getObjectCount() - 1. Subclasses call notifyVisualChanged from their own source
 * listeners to tell registered listeners of a change.
 */
package com.daltevex.visual

import org.jallarex.visual.VisualLayer
import org.jallarex.visual.VisualListener

abstract class AbstractVisualLayer<O> : VisualLayer<O> {

    private val listeners = mutableListOf<VisualListener>()

    override fun iterator(): Iterator<O> {
        // With a count of 0 the range is 0..-1, so iteration yields nothing.
        return iterable(0, getObjectCount() - 1).iterator()
    }

    fun addVisualListener(listener: VisualListener) {
        listeners.add(listener)
    }

    fun removeVisualListener(listener: VisualListener) {
        listeners.remove(listener)
    }

    // Iterates the objects of the layer between from and to (inclusive) that satisfy condition.
    protected abstract inner class ObjectsIterable<O>(private val visualLayer: VisualLayer<O>, private val from: Int, private val to: Int) : Iterable<O> {

        override fun iterator(): MutableIterator<O> {
            return object : MutableIterator<O> {
                var index = from
                var nextEntry: O? = null
                /**
                 * queryNext marks nextEntry as stale. hasNext looks ahead once and next consumes
                 * that look-ahead, so repeated hasNext calls skip no objects.
                 */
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
                    return nextEntry!!
                }

                override fun remove() {
                    throw UnsupportedOperationException()
                }

                private fun findNext(): O? {
                    // Scans forward from index and skips objects that fail condition. index ends
                    // one past the returned object, so the next scan resumes there.
                    while (index <= to) {
                        val obj = visualLayer.getObject(index)
                        if (condition(obj)) {
                            index += 1
                            return obj
                        }
                        index += 1
                    }
                    return null
                }
            }
        }

        abstract fun condition(entry: O): Boolean
    }

    protected fun notifyVisualChanged() {
        for (listener in listeners) {
            listener.visualChanged()
        }
    }
}

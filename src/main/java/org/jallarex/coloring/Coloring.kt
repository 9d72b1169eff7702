/*
 * Defines colourings that give some items a colour and tell listeners of changes; the mutable form
 * sets or removes an item's colour.
 */
package org.jallarex.coloring

import org.jallarex.color.MkColor
import org.jallarex.coloring.implementation.ColoringEvent

interface ColoringListener<O> {
    fun coloringChanged(event: ColoringEvent<O>)
}

interface Coloring<O> {
    val coloredCount: Int
    fun isColored(item: O): Boolean
    fun addColoringListener(listener: ColoringListener<O>)
    fun addWeakColoringListener(listener: ColoringListener<O>)
    fun removeColoringListener(listener: ColoringListener<O>)
}

interface MutableColoring<O> : Coloring<O> {
    /**
     * A null colour uncolours the item.
     */
    fun setColor(item: O, color: MkColor?)
}

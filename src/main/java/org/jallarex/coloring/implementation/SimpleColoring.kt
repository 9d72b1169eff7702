/*
 * Stores one colour per item in a hash map and notifies only when the stored colour actually
 * changes.
 */
package org.jallarex.coloring.implementation

import com.daltevex.common.event.Listeners
import org.jallarex.color.MkColor
import org.jallarex.coloring.Coloring
import org.jallarex.coloring.ColoringListener
import org.jallarex.coloring.MutableColoring

class ColoringEvent<O>(val coloring: Coloring<O>)

class SimpleColoring<O> : MutableColoring<O> {
    private val colors = HashMap<O, MkColor>()
    private val listeners = Listeners<ColoringListener<O>>()

    override val coloredCount: Int get() = colors.size

    override fun isColored(item: O) = colors.containsKey(item)

    override fun setColor(item: O, color: MkColor?) {
        // remove and put return the colour held before, which is compared with the new one:
        // uncoloured to null, or red to an equal red, sends nothing; red to blue sends one event.
        if ((if (color == null) colors.remove(item) else colors.put(item, color)) != color) {
            listeners.notify { it.coloringChanged(ColoringEvent(this)) }
        }
    }

    override fun addColoringListener(listener: ColoringListener<O>) = listeners.add(listener)

    override fun addWeakColoringListener(listener: ColoringListener<O>) = listeners.addWeak(listener)

    override fun removeColoringListener(listener: ColoringListener<O>) = listeners.remove(listener)
}

/*
 * Base for properties that keeps their listeners; a subclass calls notifyPropertyChanged after a
 * change, which tells each listener the old and new value.
 */
package com.daltevex.common.properties

import com.daltevex.common.event.Listeners

abstract class AbstractMutableProperty<T> : MutableProperty<T> {
    private val listeners = Listeners<PropertyListener<T>>()

    override fun addPropertyListener(listener: PropertyListener<T>) = listeners.add(listener)

    override fun removePropertyListener(listener: PropertyListener<T>) = listeners.remove(listener)

    protected fun notifyPropertyChanged(oldValue: T, newValue: T) {
        listeners.notify { it.propertyChanged(oldValue, newValue) }
    }
}

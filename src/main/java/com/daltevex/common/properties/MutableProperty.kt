/*
 * A readable, writable value whose listeners receive the old and new value on each reported
 * change.
 */
package com.daltevex.common.properties

fun interface PropertyListener<T> {
    fun propertyChanged(oldValue: T, newValue: T)
}

interface MutableProperty<T> {
    fun getValue(): T
    fun setValue(value: T)
    fun addPropertyListener(listener: PropertyListener<T>)
    fun removePropertyListener(listener: PropertyListener<T>)
}

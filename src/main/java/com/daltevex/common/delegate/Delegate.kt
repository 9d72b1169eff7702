package com.daltevex.common.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A lazily computed value that [forget] drops, so that the next read computes it again.
 */
class Delegate<T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {
    private var value: T? = null
    /**
     * computed, not value, tells whether the initializer ran, so a null result is kept rather than
     * recomputed.
     */
    private var computed = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!computed) {
            value = initializer()
            computed = true
        }
        return value as T
    }

    fun forget() {
        computed = false
        value = null
    }
}

fun <T> mutableLazy(initializer: () -> T) = Delegate(initializer)

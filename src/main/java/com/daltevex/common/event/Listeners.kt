package com.daltevex.common.event

import java.lang.ref.WeakReference

/**
 * Listener registry shared by the models: a listener added strongly stays until removed, one added
 * weakly stays only while its owner holds it elsewhere.
 */
class Listeners<L : Any> {
    private val strong = mutableListOf<L>()
    private val weak = mutableListOf<WeakReference<L>>()

    fun add(listener: L) {
        strong.add(listener)
    }

    fun addWeak(listener: L) {
        weak.add(WeakReference(listener))
    }

    fun remove(listener: L) {
        strong.remove(listener)
        // Also drops cleared weak references; weak entries match by identity.
        weak.removeAll { it.get() == null || it.get() === listener }
    }

    fun notify(action: (L) -> Unit) {
        // Iterates a copy, so a listener may add or remove listeners while being called; strong
        // ones go first.
        weak.removeAll { it.get() == null }
        (strong + weak.mapNotNull { it.get() }).forEach(action)
    }
}

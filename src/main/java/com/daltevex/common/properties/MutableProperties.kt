/*
 * Maps keys to replaceable properties, with one created up front for each key of an array.
 */
package com.daltevex.common.properties

interface MutableProperties<K> {
    fun createProperty(key: K, value: Any?)
    fun <T> getProperty(key: K): MutableProperty<T>
    fun replaceProperty(key: K, property: MutableProperty<*>)
}

class EnumProperties<K>(keys: Array<K>) : MutableProperties<K> {
    /**
     * Every key starts with a property holding null, in the array's order.
     */
    private val properties = LinkedHashMap<K, MutableProperty<*>>().apply { keys.forEach { put(it, SimpleProperty<Any?>(null)) } }

    override fun createProperty(key: K, value: Any?) {
        // Puts a new property object in place, so listeners added to the one before are no longer
        // reached through getProperty.
        properties[key] = SimpleProperty(value)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: K): MutableProperty<T> = properties[key] as MutableProperty<T>

    override fun replaceProperty(key: K, property: MutableProperty<*>) {
        properties[key] = property
    }
}

package com.daltevex.common.properties

/**
 * Holds a value and tells its listeners when an unequal value is set.
 */
class SimpleProperty<T>(private var value: T) : AbstractMutableProperty<T>() {

    override fun getValue(): T = value

    override fun setValue(value: T) {
        val oldValue = this.value
        // Compared with equals, so setting an equal value stays silent and keeps the held
        // instance.
        if (oldValue != value) {
            this.value = value
            notifyPropertyChanged(oldValue, value)
        }
    }

    companion object {
        /**
         * The value may start null even for a non-null type, as a table's interaction mode does.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> newInstance(value: T?): SimpleProperty<T> = SimpleProperty(value as T)
    }
}

package com.daltevex.common.collection

object Iterables {

    /**
     * The test an item must pass to be kept by conditional.
     */
    fun interface Condition<T> {
        fun apply(item: T): Boolean
    }

    /**
     * A lazy view of the items of [iterable] that meet [condition].
     */
    fun <T> conditional(iterable: Iterable<T>, condition: Condition<T>): Iterable<T> =
        Iterable { iterable.asSequence().filter { condition.apply(it) }.iterator() }
}

/**
 * A set kept in the order of its comparator.
 */
class SortedSet<T>(comparator: Comparator<in T>) : MutableSet<T> by java.util.TreeSet(comparator)

/**
 * Orders any two values: numbers by value, other comparables of one class naturally, and the rest
 * by class name, then by text.
 */
class UniversalComparator : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int = when {
        // Null sorts before any value, and two nulls are equal.
        a == null || b == null -> compareValues(a != null, b != null)
        // Numbers of different types compare by their double value, so 2 and 2.0 are equal.
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        // Only comparables of the same class are compared naturally, so the cast never meets a
        // foreign type.
        a is Comparable<*> && a::class == b::class -> (a as Comparable<Any>).compareTo(b)
        else -> compareValuesBy(a, b, { it.javaClass.name }, { it.toString() })
    }
}

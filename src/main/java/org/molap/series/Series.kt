/*
 * A series exposes its minimum and maximum, either of which may be null.
 */
package org.molap.series

interface Series<K, V> {
    fun min(): V?
    fun max(): V?
}

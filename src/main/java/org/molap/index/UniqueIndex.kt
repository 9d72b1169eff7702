package org.molap.index

/**
 * Keys at the addresses 0 until size, each key once.
 */
interface UniqueIndex<K> {
    val size: Int
    val keys: Iterable<K>
    fun getAddress(key: K): Int
    fun getKey(address: Int): K
}

class DefaultUniqueIndex<K>(vararg keys: K) : UniqueIndex<K> {
    override val keys: List<K> = keys.toList()
    /**
     * A duplicate key keeps only its last address, because associate overwrites, while keys still
     * lists it twice.
     */
    private val addresses = this.keys.withIndex().associate { it.value to it.index }

    override val size: Int get() = keys.size

    /**
     * -1 for an unknown key, which getColumn reads as a column the frame does not hold.
     */
    override fun getAddress(key: K) = addresses[key] ?: -1

    override fun getKey(address: Int) = keys[address]
}

/**
 * The integers start..end, each at its distance from start.
 */
class IntegerRangeUniqueIndex(private val start: Int, private val end: Int) : UniqueIndex<Int> {
    /**
     * Empty when end is below start, e.g. 5..3 gives 0 rather than -1.
     */
    override val size: Int get() = maxOf(0, end - start + 1)

    override val keys: Iterable<Int> get() = start..end

    /**
     * No range check: a key outside start..end gives an address outside 0 until size.
     */
    override fun getAddress(key: Int) = key - start

    override fun getKey(address: Int) = start + address
}

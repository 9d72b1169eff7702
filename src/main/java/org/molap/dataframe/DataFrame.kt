package org.molap.dataframe

import com.daltevex.common.collection.UniversalComparator
import com.daltevex.common.event.Listeners
import kotlin.reflect.KClass
import org.molap.index.UniqueIndex
import org.molap.series.Series

/**
 * A change of a data frame: null rows or columns mean all of them, and a structural change may
 * have added or removed rows.
 */
class DataFrameEvent(val rows: Collection<*>?, val columns: Collection<*>?, val structural: Boolean)

fun interface DataFrameListener {
    fun dataFrameChanged(event: DataFrameEvent)
}

interface DataFrame<R, C, V> {
    fun rows(): Iterable<R>
    fun columns(): Iterable<C>
    fun getRowKey(index: Int): R
    fun getRowCount(): Int
    fun getColumnCount(): Int
    fun getValueAt(row: R, column: C): V?
    fun getColumnClass(column: C): KClass<*>
    fun getColumn(column: C): Series<R, V>?
    fun addDataFrameListener(listener: DataFrameListener)
    fun removeDataFrameListener(listener: DataFrameListener)
}

interface MutableDataFrame<R, C, V> : DataFrame<R, C, V> {
    fun setValueAt(row: R, column: C, value: V?)

    /**
     * Whether the cell at these row and column addresses takes input; true unless overridden.
     */
    fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = true
}

/**
 * A data frame whose rows and columns are the keys of two indexes.
 */
abstract class AbstractMutableDataFrame<R, C, V> : MutableDataFrame<R, C, V> {
    abstract val rowIndex: UniqueIndex<R>
    abstract val columnIndex: UniqueIndex<C>
    private val listeners = Listeners<DataFrameListener>()

    abstract fun getRowClass(row: R): KClass<*>?

    override fun rows() = (0 until getRowCount()).map { getRowKey(it) }

    override fun columns() = columnIndex.keys

    override fun getRowKey(index: Int) = rowIndex.getKey(index)

    /**
     * Counts come straight from the indexes, so an index must hold a structural change before
     * listeners hear of it.
     */
    override fun getRowCount() = rowIndex.size

    override fun getColumnCount() = columnIndex.size

    /**
     * Null for a column that the frame does not hold; the minimum and maximum skip nulls.
     */
    override fun getColumn(column: C): Series<R, V>? = if (columnIndex.getAddress(column) < 0) null else object : Series<R, V> {
        // Recomputed on every min or max call, so results follow later edits; an all-null or empty
        // column gives null.
        private fun values() = rows().mapNotNull { getValueAt(it, column) }

        // UniversalComparator lets a column of mixed types still give a minimum;
        // DataFrameColorMapFactoryTest checks its order.
        override fun min() = values().minWithOrNull(UniversalComparator())

        override fun max() = values().maxWithOrNull(UniversalComparator())
    }

    override fun addDataFrameListener(listener: DataFrameListener) = listeners.add(listener)

    override fun removeDataFrameListener(listener: DataFrameListener) = listeners.remove(listener)

    protected fun notifyDataFrameChanged(event: DataFrameEvent) {
        listeners.notify { it.dataFrameChanged(event) }
    }
}

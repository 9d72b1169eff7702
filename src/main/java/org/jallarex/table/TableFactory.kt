package org.jallarex.table

interface TableFactory {

    /**
     * Creates a new table component based on the default table factory.
     */
    fun <R, C, V> createTable(): Table<R, C, V>

}

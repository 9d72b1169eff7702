package org.jallarex.table

/**
 * Stateless singleton; each call returns a new ComposeTable.
 */
object DefaultTableFactory : TableFactory {

    /**
     * Creates a new table component based on the default table factory.
     */
    override fun <R, C, V> createTable(): Table<R, C, V> = ComposeTable()

}

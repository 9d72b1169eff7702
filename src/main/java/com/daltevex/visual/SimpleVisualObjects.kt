/*
 * Exposes the rows of a data frame as visual objects, where index i maps to the key of row i and
 * the count equals the row count.
 */
package com.daltevex.visual

import org.jallarex.visual.VisualObjects
import org.molap.dataframe.DataFrame

class SimpleVisualObjects<R>(private val dataFrame: DataFrame<R, *, *>) : VisualObjects<R> {

    override fun getObject(index: Int): R {
        return dataFrame.getRowKey(index)
    }

    override val objectCount: Int
        get() = dataFrame.getRowCount()

}

package com.daltevex.colormapping

import com.daltevex.common.collection.SortedSet
import com.daltevex.common.collection.UniversalComparator
import java.util.LinkedHashSet
import org.jallarex.colormap.ColorMapFactory
import org.jallarex.colormap.MutableColorMap
import org.molap.dataframe.DataFrame

object DataFrameColorMapFactory {

    /**
     * Creates a quantitative or qualitative color map based on the specified [dataFrame], [column] and [min]/[max] values
     * and the specified [factory] to be used.
     */
    fun <Color, R, C> createColorMap(factory: ColorMapFactory, dataFrame: DataFrame<R, C, *>?,
                                     column: C, min: Number?, max: Number?): MutableColorMap {
        // A continuous map is built only when both bounds are given; if either is null the column
        // is treated as categorical, even when it holds numbers.
        return if (min != null && max != null) {
            factory.createAutoContinuousColorMap(min, max)
        } else {
            createQualitativeColorMap(factory, dataFrame, column)
        }
    }

    /**
     * Creates a qualitative color map based on the specified [dataFrame] and [column] and the specified [factory]
     * to be used.
     *
     * Data values are simplified by evaluating the distinct values:
     * If the data is comparable, it is sorted. Otherwise, duplicate data is removed.
     */
    fun <R, C> createQualitativeColorMap(factory: ColorMapFactory, dataFrame: DataFrame<R, C, *>?,
                                         column: C): MutableColorMap {
        val colorMap: MutableColorMap
        if (dataFrame != null && column != null) {
            // The first pass keeps only Comparable values, so distinct entries come out in
            // UniversalComparator order; nulls and non-comparable values are dropped.
            var values: MutableSet<Any> = SortedSet(UniversalComparator())
            var valueCount = 0
            for (i in dataFrame.rows()) {
                val value = dataFrame.getValueAt(i, column)
                if (value != null && value is Comparable<*>) {
                    values.add(value)
                    valueCount++
                }
            }
            // Falls back to insertion-ordered distinct values only when no row held a Comparable
            // value, so a column mixing both kinds keeps just the comparable ones.
            if (valueCount == 0) {
                values = LinkedHashSet<Any>()
                for (i in dataFrame.rows()) {
                    val value = dataFrame.getValueAt(i, column)
                    if (value != null) {
                        values.add(value)
                        valueCount++
                    }
                }
            }
            colorMap = factory.createQualitativeColorMap(values)
        } else {
            // With no data frame or a null column, the map is still created, from an empty set of
            // values, so callers never receive null.
            colorMap = factory.createQualitativeColorMap(setOf<Comparable<Any>>())
        }

        return colorMap
    }

}

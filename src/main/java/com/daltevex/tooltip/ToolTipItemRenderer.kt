/*
 * Holds a column selection together with one EnhancedLabel created at construction.
 */
package com.daltevex.tooltip

import com.daltevex.common.selection.Selection
import org.jallarex.labeling.EnhancedLabel

class ToolTipItemRenderer<Row, Column, Value>(val columns: Selection<Column>) {

    val labelRenderer: EnhancedLabel = EnhancedLabel()
}

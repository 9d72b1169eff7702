/*
 * Draws a tooltip box for one data-frame row: a light-gray translucent fill inside the insets and
 * a dark border of inset thickness. The preferred size is a fixed 230 by 40 whatever the row
 * holds. paint(graphics, size) draws background and border, then returns the size less the insets
 * as the content area.
 */
package com.daltevex.tooltip

import com.daltevex.common.geom.Dimension
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.geom.Point
import org.jallarex.graphics.IGraphics
import org.jallarex.graphics.Insets
import org.jallarex.tooltip.Tooltip
import org.molap.dataframe.DataFrame

/**
 * Tooltip for a single row of a data frame.
 */
class DataFrameTooltip<Row, Column, Value>(dataFrame: DataFrame<Row, Column, Value>, val row: Row, private val desiredLocation: Point?): Tooltip<Row> {
    // Layout
    val size: Dimension = Dimension(0, 0)
    val insets = Insets(2, 2, 2, 2)

    val preferredWidth: Int = 230
    val minimumHeight: Int = 40

    val backgroundColor: MkColor = colorOf(0xE8u, 0xE8u, 0xE8u, 0xC8u)
    val borderColor: MkColor = colorOf(0x00u, 0x00u, 0x00u, 0xF0u)

    fun preferredSize(row: Row) {

    }

    override fun getDesiredLocation(): Point? = desiredLocation

    override fun computePreferredSize(graphics: IGraphics): Dimension {
        return paint(graphics, row, false)
    }

    override fun paint(graphics: IGraphics, size: Dimension): Dimension {
        // A 230 by 40 box with 2-pixel insets leaves 226 by 36.
        val dimension = Dimension(size.iwidth - insets.left - insets.right, size.iheight - insets.top - insets.bottom)

        paintBackground(graphics, size)

        return dimension
    }

    fun paint(graphics: IGraphics, row: Row, paint: Boolean): Dimension {
        // The row and paint flag are not read, so every row measures the same.
        return Dimension(preferredWidth, minimumHeight)
    }

    fun paintBackground(g: IGraphics, size: Dimension) {
        // Background
        g.color = backgroundColor
        val x = insets.left
        val y = insets.top
        // The fill stops at the insets, leaving the 2-pixel margin for the border drawn next.
        g.fillRectangle(x, y, size.iwidth - insets.left - insets.right, size.iheight - insets.top - insets.bottom)

        // Border
        if (borderColor != null) {
            g.color = borderColor
            val borderThickness = insets.left.toFloat()
            g.setLineWidth(borderThickness)
            // Offsets the stroke by half its thickness, 1 for width 2, and narrows it by the whole
            // thickness, so the line sits inside the edge instead of centered on it.
            val addingToInside = borderThickness / 2
            g.drawRectange(addingToInside.toInt(), addingToInside.toInt(), size.iwidth - borderThickness.toInt(), size.iheight - borderThickness.toInt())
        }
    }

}

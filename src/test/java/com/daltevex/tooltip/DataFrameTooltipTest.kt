/*
 * Paints a data-frame tooltip on a graphics recorder and checks its size and its drawing calls.
 */
package com.daltevex.tooltip

import com.daltevex.common.geom.Dimension
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.example.ListDataFrame
import org.jallarex.geom.Rectangle2D
import org.jallarex.graphics.IGraphics
import org.junit.Assert.assertEquals
import org.junit.Test

class DataFrameTooltipTest {
    /**
     * Logs each drawing call as text, so that the order and arguments of painting can be compared.
     */
    private class Recorder : IGraphics {
        val ops = mutableListOf<String>()
        override var color: MkColor = colorOf(0, 0, 0)
        override fun setLineWidth(width: Float) { ops += "line $width" }
        override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) { ops += "fill $color $x $y $width $height" }
        override fun fillRectangle2D(rectangle: Rectangle2D) { ops += "fill2D" }
        override fun drawRectange(x: Int, y: Int, width: Int, height: Int) { ops += "draw $x $y $width $height" }
    }

    @Test
    fun paintsBackgroundAndBorderForTheGivenSize() {
        val df = ListDataFrame(linkedMapOf("Count" to Int::class), listOf(mutableListOf<Any?>(2)))
        val tooltip = DataFrameTooltip(df, 0, null)
        val g = Recorder()
        assertEquals(Dimension(230, 40), tooltip.computePreferredSize(g))
        // paint returns the size less a two-pixel margin on each side, so 230 by 40 becomes 226 by
        // 36.
        assertEquals(Dimension(226, 36), tooltip.paint(g, Dimension(230, 40)))
        // The background is filled inside that margin before the border is drawn one pixel in,
        // with a line width of 2.
        assertEquals(listOf("fill ${colorOf(0xE8u, 0xE8u, 0xE8u, 0xC8u)} 2 2 226 36", "line 2.0", "draw 1 1 228 38"), g.ops)
    }
}

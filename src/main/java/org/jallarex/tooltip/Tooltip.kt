/*
 * A tooltip reports an optional desired location, measures its preferred size with a graphics
 * context, and paints at a given size.
 */
package org.jallarex.tooltip

import com.daltevex.common.geom.Dimension
import org.jallarex.geom.Point
import org.jallarex.graphics.IGraphics

interface Tooltip<Row> {
    fun getDesiredLocation(): Point?
    fun computePreferredSize(graphics: IGraphics): Dimension
    fun paint(graphics: IGraphics, size: Dimension): Dimension
}

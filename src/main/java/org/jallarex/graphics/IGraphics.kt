/*
 * Declares the drawing surface and the drawing contract that uses it. An IDrawing reports whether
 * it is active and paints itself through an IGraphics, given a width, a height and a clip
 * rectangle. It also accepts listeners.
 */
package org.jallarex.graphics

import org.jallarex.color.MkColor
import org.jallarex.geom.Point2D
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D

/**
 * Draws with the current colour and line width.
 */
interface IGraphics {
    var color: MkColor
    fun setLineWidth(width: Float)
    fun fillRectangle(x: Int, y: Int, width: Int, height: Int)
    fun fillRectangle2D(rectangle: Rectangle2D)
    fun drawRectange(x: Int, y: Int, width: Int, height: Int)
}

data class Insets(val top: Int, val left: Int, val bottom: Int, val right: Int)

interface IDrawingListener

interface IDrawing {
    val isActive: Boolean
    fun draw(g: IGraphics, point: Point2D?, width: Double, height: Double, clipBounds: Rectangle)
    fun addIDrawingListener(listener: IDrawingListener)
    fun removeIDrawingListener(listener: IDrawingListener)
}

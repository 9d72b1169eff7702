/*
 * Plain value types for points and rectangles in integer and double coordinates;
 * Rectangle2D.Double is a subclass with the same fields.
 */
package org.jallarex.geom

data class Point(val x: Int, val y: Int)

data class Point2D(val x: Double, val y: Double)

data class Rectangle(val x: Int, val y: Int, val width: Int, val height: Int)

open class Rectangle2D(val x: kotlin.Double, val y: kotlin.Double, val width: kotlin.Double, val height: kotlin.Double) {
    class Double(x: kotlin.Double, y: kotlin.Double, width: kotlin.Double, height: kotlin.Double) : Rectangle2D(x, y, width, height)
}

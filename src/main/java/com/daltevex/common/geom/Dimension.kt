/*
 * An immutable pair of whole-number width and height, equal by value.
 */
package com.daltevex.common.geom

data class Dimension(val iwidth: Int, val iheight: Int)

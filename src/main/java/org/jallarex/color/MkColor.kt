package org.jallarex.color

/**
 * A colour of red, green, blue and alpha components, each 0..255.
 */
data class MkColor(val red: Int, val green: Int, val blue: Int, val alpha: Int = 255)

fun colorOf(red: Int, green: Int, blue: Int, alpha: Int = 255) = MkColor(red, green, blue, alpha)

/**
 * The same colour from unsigned components; alpha defaults to opaque 255.
 */
fun colorOf(red: UInt, green: UInt, blue: UInt, alpha: UInt = 255u) = MkColor(red.toInt(), green.toInt(), blue.toInt(), alpha.toInt())

/*
 * Keys of the property store that AbstractTable seeds and reads.
 */
package org.jallarex.table

@Suppress("EnumEntryName")
enum class PropertyType {
    InteractionMode, Style, ColorTheme
}

/*
 * Table styles; AbstractTable stores Border as the default.
 */
package org.jallarex.table

enum class Style {
    Border, Alternate
}

/*
 * Ways a row click is answered, applied by ComposeTable's interact.
 */
package org.jallarex.table

enum class InteractionMode {
    Select, Toggle, Filter, Details, None
}

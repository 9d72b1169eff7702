/*
 * Keeps a table's interaction mode, style and colour theme in one enum-keyed property store,
 * seeded with Select, Border and a light theme on construction. The accessors read the store on
 * each access, and assigning colorTheme replaces the stored property rather than its value.
 */
package org.jallarex.table

import com.daltevex.common.properties.EnumProperties
import com.daltevex.common.properties.MutableProperties
import com.daltevex.common.properties.MutableProperty
import org.jallarex.graphics.colortheme.ColorTheme
import org.jallarex.graphics.colortheme.LightColorTheme

abstract class AbstractTable<R, C, V> : Table<R, C, V> {

    override var colorTheme: MutableProperty<ColorTheme>
        get() = properties.getProperty<ColorTheme>(PropertyType.ColorTheme) as MutableProperty<ColorTheme>
        set(value) { properties.replaceProperty(PropertyType.ColorTheme, value) }

    val style: MutableProperty<Any>
        get() = properties.getProperty(PropertyType.Style)

    override val interactionMode: MutableProperty<InteractionMode>?
        get() = properties.getProperty(PropertyType.InteractionMode)

    protected val properties: MutableProperties<PropertyType> = EnumProperties(PropertyType.values())

    var isSelectionMode: Boolean = true

    val locksmith: Any? = null

    /**
     * Runs after properties is built, because Kotlin runs initialisers and init blocks in
     * declaration order.
     */
    init {
        properties.createProperty(PropertyType.InteractionMode, InteractionMode.Select)
        properties.createProperty(PropertyType.Style, Style.Border)
        properties.createProperty(PropertyType.ColorTheme, LightColorTheme())
    }

}

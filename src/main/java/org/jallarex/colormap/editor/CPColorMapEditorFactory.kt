/*
 * Assembles a color map panel. Each createColorMapPanel call creates one ColorMapFactory over the
 * palette factory and shares it, along with the default table factory, among new categorical,
 * predefined and custom editors placed in a new panel. Because the constructor is private, the
 * companion instance is how callers obtain this factory.
 */
package org.jallarex.colormap.editor

import org.jallarex.colormap.ColorMapFactory
import org.jallarex.component.CPFactory
import org.jallarex.palette.PaletteFactory
import org.jallarex.table.DefaultTableFactory

class CPColorMapEditorFactory private constructor() : ColorMapEditorFactory {

    override fun <C> createColorMapPanel(): ColorMapPanel<C> {
        val colorMapFactory = ColorMapFactory(PaletteFactory.instance)
        val tableFactory = DefaultTableFactory
        return CPColorMapPanel(
                CPFactory.instance,
                CPCategoricalColorMapEditor(CPFactory.instance, colorMapFactory, tableFactory),
                CPPredefinedColorMapEditor(CPFactory.instance, colorMapFactory),
                CPCustomColorMapEditor(CPFactory.instance, colorMapFactory, tableFactory)
        )
    }

    companion object {
        val instance = CPColorMapEditorFactory()
    }
}

/*
 * Declares a visual over indexed objects: mutable selection, probing, filter, coloring and colour
 * mapping state, alongside read-only layers that iterate the objects each aspect concerns, plus
 * separate probing and selection of annotations of any type. Listeners get a change notice that
 * carries no detail.
 */
package org.jallarex.visual

import com.daltevex.common.filter.MutableIndexFilter
import com.daltevex.common.selection.MutableSelection
import com.daltevex.common.selection.MutableSingleSelection
import org.jallarex.coloring.MutableColoring
import org.jallarex.colormapping.MutableColorMapping

interface VisualObjects<O> {
    fun getObject(index: Int): O
    val objectCount: Int
}

interface VisualListener {
    fun visualChanged()
}

/**
 * The objects of a visual that one aspect of it (selection, filter, ...) concerns.
 */
interface VisualLayer<O> : Iterable<O> {
    fun getObject(index: Int): O
    fun getObjectCount(): Int
    fun iterable(from: Int, to: Int): Iterable<O>
}

interface Visual<O, C> {
    val visualObjects: VisualObjects<O>
    val probing: MutableSingleSelection<O>
    val selection: MutableSelection<O>
    val filter: MutableIndexFilter<O>
    val coloring: MutableColoring<O>
    val colorMapping: MutableColorMapping<O, C>
    val filtered: VisualLayer<O>
    val active: VisualLayer<O>
    val visible: VisualLayer<O>
    val colored: VisualLayer<O>
    val colorMapped: VisualLayer<O>
    val selected: VisualLayer<O>
    val singleSelected: VisualLayer<O>
    val multipleSelected: VisualLayer<O>
    val probed: VisualLayer<O>
    /**
     * Annotation state is typed Any and kept apart from the object state, so it does not share the
     * object layers.
     */
    val annotationProbing: MutableSingleSelection<Any>
    val annotationSelection: MutableSelection<Any>
    val probedAnnotation: VisualLayer<Any>
    val selectedAnnotation: VisualLayer<Any>
}

abstract class AbstractVisual<O, C> : Visual<O, C>

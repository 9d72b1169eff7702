/*
 * Builds a complete visual state for one set of objects from its probing, selection, filter,
 * coloring and color mapping, plus annotation probing and selection. From that state it derives
 * one layer per view: filtered, active, visible, colored, color-mapped, selected, single and
 * multiple selected, and probed. Every object layer is built over the same visualObjects and
 * shares the same state objects, so a change to the filter or selection reaches each layer that
 * observes it. The secondary constructors either create fresh default state, take external probing
 * and selection, or borrow all state except the color mapping from another Visual.
 */
package com.daltevex.visual

import com.daltevex.common.collection.Iterables
import com.daltevex.common.filter.FilterEvent
import com.daltevex.common.filter.FilterListener
import com.daltevex.common.filter.MutableIndexFilter
import com.daltevex.common.filter.SimpleIndexFilter
import com.daltevex.common.selection.MutableSelection
import com.daltevex.common.selection.MutableSingleSelection
import com.daltevex.common.selection.SimpleSelection
import com.daltevex.common.selection.SimpleSingleSelection
import org.jallarex.coloring.MutableColoring
import org.jallarex.coloring.implementation.SimpleColoring
import org.jallarex.colormapping.MutableColorMapping
import org.jallarex.visual.AbstractVisual
import org.jallarex.visual.Visual
import org.jallarex.visual.VisualLayer
import org.jallarex.visual.VisualObjects

class SimpleVisual<O, C>(
    override val visualObjects: VisualObjects<O>,
    annotatedVisualObjects: VisualObjects<Any>?,
    override val probing: MutableSingleSelection<O>,
    override val selection: MutableSelection<O>,
    override val filter: MutableIndexFilter<O>,
    override val coloring: MutableColoring<O>,
    override val colorMapping: MutableColorMapping<O, C>,
    private val probingAnnotation: MutableSingleSelection<Any>,
    private val selectionAnnotation: MutableSelection<Any>,
) : AbstractVisual<O, C>() {

    override val filtered: VisualLayer<O> = FilteredVisualLayer(visualObjects, filter)

    override val active: VisualLayer<O> = ActiveVisualLayer(visualObjects, filter)

    override val visible: VisualLayer<O> = VisibleVisualLayer(visualObjects, filter, colorMapping)

    override val colored: VisualLayer<O> = ColoredVisualLayer(visualObjects, filter, coloring)

    override val colorMapped: VisualLayer<O> = ColorMappedVisualLayer(visualObjects, filter, colorMapping)

    override val selected: VisualLayer<O> = SelectedVisualLayer(visualObjects, selection, probing, filter)

    /**
     * Only isActive is overridden, so object count and iteration still follow selection.isActive;
     * this layer reports active only while exactly one object is selected.
     */
    override val singleSelected: VisualLayer<O> = object : SelectedVisualLayer<O>(visualObjects, selection, probing, filter) {
        override val isActive: Boolean
            get() {
                return selection.selectedCount == 1
            }
    }

    /**
     * Reports active only with two or more selected objects; as above, count and iteration are
     * unchanged.
     */
    override val multipleSelected: VisualLayer<O> = object : SelectedVisualLayer<O>(visualObjects, selection, probing, filter) {
        override val isActive: Boolean
            get() {
                return selection.selectedCount > 1
            }
    }

    override val probed: VisualLayer<O> = ProbedVisualLayer(visualObjects, probing)

    override val annotationProbing: MutableSingleSelection<Any>
        get() = probingAnnotation

    override val annotationSelection: MutableSelection<Any>
        get() = selectionAnnotation

    override val probedAnnotation: VisualLayer<Any> = ProbedVisualLayer(annotatedVisualObjects, probingAnnotation)

    /**
     * No filter applies to annotations, and when annotatedVisualObjects is null, as in every
     * secondary constructor, this layer's object count is zero.
     */
    override val selectedAnnotation: VisualLayer<Any> = SelectedVisualLayer(annotatedVisualObjects, selectionAnnotation, probingAnnotation, null)

    /**
     * Starts with empty default selections, filter and coloring and no annotated objects. Only
     * this constructor keeps selection and probing in step with the filter.
     */
    constructor(

        visualObjects: VisualObjects<O>,
        colorMapping: MutableColorMapping<O, C>,

        ) : this(

        visualObjects,
        null,
        SimpleSingleSelection(),
        SimpleSelection(),
        SimpleIndexFilter(),
        SimpleColoring(),
        colorMapping,
        SimpleSingleSelection(),
        SimpleSelection(),
    ) {
        // Keep the selection and the probed object in line with the filter
        filter.addFilterListener(object : FilterListener<O> {
            override fun filterChanged(event: FilterEvent<O>) {
                if (selection.isActive && filter.isActive) {
                    // The selected items that the filter hides are passed with state false, so for
                    // a selection {a, b, c} with b filtered, b is deselected.
                    selection.setSelectedIterableState(Iterables.conditional(selection, object : Iterables.Condition<O> {
                        override fun apply(item: O): Boolean {
                            return filter.isFiltered(item);
                        }
                    }), false)
                }

                if (probing.isActive && filter.isActive) {
                    // An active single selection is taken to hold an object, hence the !!; the
                    // probed object is dropped once the filter hides it.
                    if (filter.isFiltered(probing.selected!!)) {
                        probing.clearSelection()
                    }
                }
            }
        })
    }

    constructor(
        visualObjects: VisualObjects<O>,
        probing: MutableSingleSelection<O>,
        selection: MutableSelection<O>,
        colorMapping: MutableColorMapping<O, C>,
    ) : this(
        visualObjects,
        null,
        probing,
        selection,
        SimpleIndexFilter(),
        SimpleColoring(),
        colorMapping,
        SimpleSingleSelection(),
        SimpleSelection(),
    )

    /**
     * Shares probing, selection, filter, coloring and annotation state with the given visual, so
     * changes through either are seen by both, while the objects and color mapping are its own; no
     * filter listener is added here.
     */
    constructor(
        visual: Visual<O, *>,
        visualObjects: VisualObjects<O>,
        colorMapping: MutableColorMapping<O, C>,
    ) : this(
        visualObjects,
        null,
        visual.probing,
        visual.selection,
        visual.filter,
        visual.coloring,
        colorMapping,
        visual.annotationProbing,
        visual.annotationSelection,
    )
}

/*
 * Holds layout containers and a drawing canvas. The containers keep their children in snapshot
 * lists or state, so add, set and setCenter after the panel is shown redraw it. Each lays out its
 * children by invoking their nativeComponent lambdas inside a Compose Column, Row or Box. The
 * canvas adapts the IGraphics interface onto a Compose DrawScope, so drawings written against
 * IGraphics paint into Compose.
 */
package org.jallarex.component.panel

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import org.jallarex.color.MkColor
import org.jallarex.color.colorOf
import org.jallarex.component.CPComponent
import org.jallarex.component.CPComponentProvider
import org.jallarex.component.toColor
import org.jallarex.geom.Rectangle
import org.jallarex.geom.Rectangle2D
import org.jallarex.graphics.IDrawing
import org.jallarex.graphics.IGraphics

/**
 * Shows its components one below the other, while visible.
 */
class CPVerticalFlowPanel(vararg components: CPComponent) : CPComponent {
    /**
     * A snapshot list seeded from the constructor's varargs; adding to it or clearing it redraws
     * the column.
     */
    private val components = mutableStateListOf(*components)
    /**
     * A hidden panel composes nothing, so its children leave composition and their effects, such
     * as observe listeners, are disposed until it is shown again.
     */
    var isVisible by mutableStateOf(true)

    fun add(component: CPComponent) {
        components.add(component)
    }

    /**
     * Shows the provider's component in place of all that the panel held.
     */
    fun set(provider: CPComponentProvider) {
        components.clear()
        components.add(provider.component)
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        if (isVisible) {
            Column {
                for (component in components) {
                    // Keying by the component object keeps each child's remembered state with that
                    // child when others are inserted or removed before it.
                    key(component) { component.nativeComponent() }
                }
            }
        }
    }
}

/**
 * Rows of a label and a component, either of which may be missing.
 */
class CPFormPanel : CPComponent {
    /**
     * Label and component pairs in insertion order; add returns the panel so rows can be chained.
     */
    private val rows = mutableStateListOf<Pair<CPComponent?, CPComponent?>>()

    fun add(label: CPComponent?, component: CPComponent?): CPFormPanel {
        rows.add(label to component)
        return this
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        Column {
            for ((label, component) in rows) {
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The label cell is a fixed 180 dp box, drawn even when the label is null, so
                    // components line up across rows.
                    Box(Modifier.width(180.dp)) { label?.nativeComponent?.invoke() }
                    component?.nativeComponent?.invoke()
                }
            }
        }
    }
}

/**
 * Centres one component in the width it is given.
 */
class CPFillMiddlePanel : CPComponent {
    /**
     * Null until setCenter is called, and until then the panel draws an empty full-width box.
     */
    private var center by mutableStateOf<CPComponent?>(null)

    fun setCenter(component: CPComponent): CPFillMiddlePanel {
        center = component
        return this
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { center?.nativeComponent?.invoke() }
    }
}

class CPOverlayPanel : CPComponent {
    /**
     * Draws only an empty Box and holds no children.
     */
    override val nativeComponent = @Composable { Box {} }
}

interface CPScrollPane : CPComponent

/**
 * Draws its active layers, in the order added, through an IGraphics on the Compose canvas.
 */
class CPCanvas : CPComponent {
    /**
     * Drawn in the order added; inactive layers are skipped at draw time, not removed.
     */
    private val layers = mutableStateListOf<IDrawing>()

    fun addLayer(layer: IDrawing) {
        layers.add(layer)
    }

    override val nativeComponent = @Composable { Content() }

    @Composable
    private fun Content() {
        // A fixed 220 by 20 dp area. The size handed to layers is this area in pixels, so it
        // varies with screen density.
        Canvas(Modifier.size(220.dp, 20.dp)) {
            // A new adapter for each draw pass, so every pass starts with black and a line width
            // of 1. Within a pass, one layer's colour and width carry into the next layer.
            val graphics = ComposeGraphics(this)
            for (layer in layers.filter { it.isActive }) {
                // Layers get no point, the full area as width and height, and a clip rectangle
                // truncated to whole pixels, so a width of 440.5 px gives a clip width of 440.
                layer.draw(graphics, null, size.width.toDouble(), size.height.toDouble(), Rectangle(0, 0, size.width.toInt(), size.height.toInt()))
            }
        }
    }

    private class ComposeGraphics(private val scope: DrawScope) : IGraphics {
        override var color: MkColor = colorOf(0, 0, 0)
        private var lineWidth = 1f

        override fun setLineWidth(width: Float) {
            lineWidth = width
        }

        override fun fillRectangle(x: Int, y: Int, width: Int, height: Int) =
            scope.drawRect(color.toColor(), Offset(x.toFloat(), y.toFloat()), Size(width.toFloat(), height.toFloat()))

        override fun fillRectangle2D(rectangle: Rectangle2D) =
            scope.drawRect(color.toColor(), Offset(rectangle.x.toFloat(), rectangle.y.toFloat()), Size(rectangle.width.toFloat(), rectangle.height.toFloat()))

        /**
         * Outline only, stroked with the current line width, on the same geometry that
         * fillRectangle fills.
         */
        override fun drawRectange(x: Int, y: Int, width: Int, height: Int) =
            scope.drawRect(color.toColor(), Offset(x.toFloat(), y.toFloat()), Size(width.toFloat(), height.toFloat()), style = Stroke(lineWidth))
    }
}

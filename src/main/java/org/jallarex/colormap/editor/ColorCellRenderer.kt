/*
 * Shows table cells holding a colour as colour pickers bound to the data frame cell. The picker
 * reads and writes the frame directly, so a picked colour is stored immediately, while a null cell
 * shows an empty label.
 */
package org.jallarex.colormap.editor

import com.daltevex.common.properties.AbstractMutableProperty
import org.jallarex.color.MkColor
import org.jallarex.component.CPComponent
import org.jallarex.component.CPFactory
import org.jallarex.table.Table
import org.molap.dataframe.MutableDataFrame

class ColorCellRenderer(private val factory: CPFactory, private val dataFrame: MutableDataFrame<Int, String, Any>) : Table.CellRenderer<Int, String, Any> {
    override fun render(component: CPComponent, row: Int, column: String, value: Any?): CPComponent {
        return if (value != null) {
            factory.createColorPicker(object : AbstractMutableProperty<MkColor?>() {
                override fun getValue(): MkColor? {
                    // The value is read fresh from the frame on each call rather than taken from
                    // render's value argument. The cast throws if the cell holds a value that is
                    // not an MkColor.
                    return dataFrame.getValueAt(row, column) as MkColor?
                }

                override fun setValue(value: MkColor?) {
                    dataFrame.setValueAt(row, column, value)
                }
            })
        } else factory.createLabel("")
    }

}

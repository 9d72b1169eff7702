/*
 * Checks that a check box created by the factory and its boolean property stay in step in both
 * directions.
 */
package org.jallarex.component

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.daltevex.common.properties.SimpleProperty
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class CPFactoryTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun checkBoxFollowsPropertyBothWays() {
        val property = SimpleProperty(false)
        val box = CPFactory.instance.createCheckBox("x", property)
        rule.setContent { box.nativeComponent() }
        rule.onNodeWithText("x").assertIsOff().performClick().assertIsOn()
        rule.runOnIdle { assertTrue(property.getValue()) }
        // A change made to the property on the UI thread is expected to show in the box without a
        // click.
        rule.runOnIdle { property.setValue(false) }
        rule.onNodeWithText("x").assertIsOff()
    }
}

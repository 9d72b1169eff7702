/*
 * Declares an empty colour theme type with one light implementation.
 */
package org.jallarex.graphics.colortheme

interface ColorTheme

class LightColorTheme : ColorTheme

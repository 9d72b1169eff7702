/*
 * Declares an empty label class with no members or behaviour.
 */
package org.jallarex.labeling

class EnhancedLabel

/*
 * A named action that a subclass carries out for a given source.
 */
package com.daltevex.common.command

abstract class AbstractUICommand(val name: String) {
    abstract fun execute(source: Any?)
}

// Stand-in for the IDE platform's settings-panel builder: labelled rows of components, each bound value
// read from its property when bound and written back by the panel's apply().
package com.intellij.ui.dsl.builder

import java.awt.FlowLayout
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

interface MutableProperty<T> {
  fun get(): T

  fun set(value: T)
}

class DialogPanel : JPanel(GridLayout(0, 1)) {
  internal val applies = mutableListOf<() -> Unit>()

  fun apply() = applies.forEach { it() }
}

class Panel internal constructor(private val dialog: DialogPanel) {
  fun row(label: String, init: Row.() -> Unit): Row = Row(dialog).also {
    it.line.add(JLabel(label))
    dialog.add(it.line)
    it.init()
  }
}

class Row internal constructor(private val dialog: DialogPanel) {
  internal val line = JPanel(FlowLayout(FlowLayout.LEFT))

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component.also { line.add(it) }, dialog)
}

class Cell<T : JComponent> internal constructor(private val component: T, private val dialog: DialogPanel) {
  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    componentSet(component, prop.get())
    dialog.applies += { prop.set(componentGet(component)) }
    return this
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }

// Stand-in for the IDE platform's combo box model over a list, and its renderer built from a text function.
package com.intellij.ui

import javax.swing.AbstractListModel
import javax.swing.ComboBoxModel
import javax.swing.DefaultListCellRenderer
import javax.swing.ListCellRenderer

class CollectionComboBoxModel<T>(private val items: List<T>) : AbstractListModel<T>(), ComboBoxModel<T> {
  private var selected: Any? = null

  override fun getSize() = items.size

  override fun getElementAt(index: Int) = items[index]

  override fun getSelectedItem() = selected

  override fun setSelectedItem(item: Any?) {
    selected = item
    fireContentsChanged(this, -1, -1)
  }
}

object SimpleListCellRenderer {
  fun <T> create(nullValue: String, text: (T) -> String): ListCellRenderer<T> {
    val label = DefaultListCellRenderer()
    return ListCellRenderer { list, value, index, selected, focused ->
      label.getListCellRendererComponent(list, value?.let(text) ?: nullValue, index, selected, focused)
    }
  }
}

package com.intellij.docker.remote.target.utils

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import javax.swing.JComboBox

internal class LanguageRuntimeTypeCombo : JComboBox<LanguageRuntimeType<*>>() {
  init {
    val allLanguages = LanguageRuntimeType.EXTENSION_NAME.extensionList
    model = CollectionComboBoxModel<LanguageRuntimeType<*>>(allLanguages)
    // The setter, not JComboBox's protected field `renderer`, so that the popup list renders with it too.
    setRenderer(SimpleListCellRenderer.create<LanguageRuntimeType<*>>("") { it.displayName })
  }

  /**
   * The safe cast yields null when nothing is selected, matching the nullable property this combo
   * binds to.
   */
  override fun getSelectedItem(): LanguageRuntimeType<*>? = super.getSelectedItem() as? LanguageRuntimeType<*>
}

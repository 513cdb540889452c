/*
 * Adds a labelled form row with a combo of every registered language runtime type, two-way bound
 * to the given property through the combo's selected item.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel

fun Panel.addLanguageRow(prop: MutableProperty<LanguageRuntimeType<*>?>) {
  row(DockerBundle.message("DockerTargetConfigurable.language.runtime.label")) {
    val languageCombo = LanguageRuntimeTypeCombo()
    cell(languageCombo).bind(
      componentGet = LanguageRuntimeTypeCombo::getSelectedItem,
      componentSet = LanguageRuntimeTypeCombo::setSelectedItem,
      prop = prop,
    )

    // Preselects the first runtime; the size check matters because setting index 0 on an empty
    // model throws.
    languageCombo.apply {
      if (model.size > 0) {
        selectedIndex = 0
      }
    }
  }
}

// Stand-in for the IDE platform's language runtimes, which language plug-ins register at an extension point.
package com.intellij.execution.target

import java.util.concurrent.CopyOnWriteArrayList

open class LanguageRuntimeType<C>(val displayName: String) {
  companion object {
    val EXTENSION_NAME = ExtensionPointName<LanguageRuntimeType<*>>()
  }
}

class ExtensionPointName<T> {
  /** What the host registered from the plug-ins, in their order. */
  val extensions = CopyOnWriteArrayList<T>()

  val extensionList: List<T>
    get() = extensions.toList()
}

// Stand-in for the IDE platform's environment scanner: what the folders on PATH hold.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import java.io.File

object EnvironmentScanner {
  /** The names of the files in the folders on PATH. */
  fun getPathNames(): Set<String> =
    System.getenv("PATH").orEmpty().split(File.pathSeparator).flatMap { File(it).list().orEmpty().asList() }.toSet()

  fun hasToolInLocalPath(names: Set<String>, tool: String): Boolean = tool in names
}

// Stand-in for the IDE platform's system properties.
package com.intellij.util

object SystemProperties {
  fun getUserHome(): String = System.getProperty("user.home")
}

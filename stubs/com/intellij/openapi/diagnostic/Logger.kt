// Stand-in for the IDE platform's logger: warnings go to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val name: String) {
  fun warn(message: String, t: Throwable) = System.err.println("WARN $name: $message\n${t.stackTraceToString()}")

  companion object {
    fun getInstance(cls: Class<*>) = Logger(cls.name)
  }
}

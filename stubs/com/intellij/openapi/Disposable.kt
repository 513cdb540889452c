// Stand-in for the IDE platform's Disposable: something released once, through Disposer.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}

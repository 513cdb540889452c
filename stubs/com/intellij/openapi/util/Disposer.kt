// Stand-in for the IDE platform's Disposer: a tree of disposables, each disposed once, children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.WeakHashMap

object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

  fun register(parent: Disposable, child: Disposable) = check(tryRegister(parent, child)) { "$parent is disposed" }

  /** False, and nothing registered, once [parent] is disposed. */
  @Synchronized
  fun tryRegister(parent: Disposable, child: Disposable): Boolean {
    if (parent in disposed) return false
    children.getOrPut(parent) { mutableListOf() } += child
    return true
  }

  fun dispose(disposable: Disposable) {
    val own = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    own.asReversed().forEach(::dispose)
    disposable.dispose()
  }
}

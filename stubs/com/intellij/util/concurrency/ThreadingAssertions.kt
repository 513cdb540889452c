// Stand-in for the IDE platform's threading assertions: a soft one only warns.
package com.intellij.util.concurrency

import com.intellij.openapi.diagnostic.Logger
import java.awt.EventQueue

object ThreadingAssertions {
  fun softAssertEventDispatchThread() {
    if (!EventQueue.isDispatchThread()) {
      Logger.getInstance(ThreadingAssertions::class.java).warn("Access is allowed from the event dispatch thread only", Throwable())
    }
  }
}

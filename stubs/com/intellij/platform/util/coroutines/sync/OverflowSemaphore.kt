// Stand-in for the IDE platform's overflow semaphore. With DROP_OLDEST, a newcomer that finds every permit
// taken cancels the oldest holder or waiter and takes its place; other policies wait for a permit.
package com.intellij.platform.util.coroutines.sync

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class OverflowSemaphore(private val permits: Int, private val overflow: BufferOverflow) {
  private val semaphore = Semaphore(permits)
  /** Holders and waiters, oldest first. */
  private val queue = ArrayDeque<Job>()

  suspend fun <T> withPermit(action: suspend () -> T): T {
    val job = currentCoroutineContext().job
    synchronized(queue) {
      if (overflow == BufferOverflow.DROP_OLDEST && queue.size >= permits) queue.removeFirst().cancel()
      queue.addLast(job)
    }
    try {
      return semaphore.withPermit { action() }
    }
    finally {
      synchronized(queue) { queue.remove(job) }
    }
  }
}

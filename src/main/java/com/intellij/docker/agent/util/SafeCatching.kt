package com.intellij.docker.agent.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

/** Runs [block] and gives its outcome as a [Result]; cancellation is thrown on, not caught. */
suspend fun <T> safeCatching(block: suspend CoroutineScope.() -> T): Result<T> =
  try {
    Result.success(coroutineScope(block))
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (t: Throwable) {
    Result.failure(t)
  }

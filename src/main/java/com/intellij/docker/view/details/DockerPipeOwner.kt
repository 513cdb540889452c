/*
 * Ties a Docker pipe's lifetime to a parent Disposable so the pipe is closed however opening and
 * disposal interleave. Each owner is registered under the parent and holds a future that either
 * receives the pipe or is cancelled on dispose. Whichever of deliver and dispose comes second
 * closes the pipe. openAsync wraps an asynchronous producer, and closeOnDispose wraps an
 * already-open pipe.
 */
package com.intellij.docker.view.details

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Closes a [DockerBasePipe] when its parent disposable is disposed.
 */
internal class DockerPipeOwner<P : DockerBasePipe> private constructor() : Disposable {

  private val scopeHolder = DockerMainCoroutineScopeHolder.getInstance()

  private val disposed = AtomicBoolean()
  /**
   * Completed with the pipe, completed exceptionally on a producer failure, or cancelled by
   * dispose.
   */
  private val future = CompletableFuture<P>()

  init {
    // a failed or cancelled future disposes the owner
    future.whenComplete { _, error -> if (error != null) Disposer.dispose(this) }
  }

  private val isDisposed: Boolean
    get() = disposed.get()

  /**
   * Closes the pipe delivered to [future], if any.
   */
  override fun dispose() {
    // Only the first call proceeds, whether it comes from the parent, the failure hook or a failed
    // registration.
    if (!disposed.compareAndSet(false, true)) return
    // cancelling the future makes a later delivery close the pipe instead
    future.cancel(false)
    // Runs only if the pipe was delivered before the cancel. For example, if deliver comes first
    // and dispose second, cancel has no effect and this line closes the pipe.
    future.thenAccept(::requestClose)
  }

  /**
   * Delivers the pipe to [future], or closes it if the owner is already disposed.
   */
  private fun deliver(pipe: P) {
    // complete returns false when dispose has already cancelled the future, so the pipe is closed
    // here instead.
    if (!future.complete(pipe)) requestClose(pipe)
  }

  /**
   * Closes the pipe asynchronously, without blocking the calling thread.
   */
  private fun requestClose(pipe: DockerBasePipe) {
    if (pipe is DockerLogPipe) {
      pipe.closeAsync()
    }
    else {
      // ATOMIC start and NonCancellable keep the close from being skipped or cut short if the
      // scope is cancelled.
      scopeHolder.launch(Dispatchers.IO, CoroutineStart.ATOMIC) {
        withContext(NonCancellable) {
          pipe.close()
        }
      }
    }
  }

  companion object {

    /**
     * Runs [produce] exactly once if [parentDisposable] is not already disposed. A pipe produced after
     * [parentDisposable] is disposed is closed automatically.
     */
    fun <P : DockerBasePipe> openAsync(parentDisposable: Disposable, produce: () -> CompletableFuture<P>): CompletableFuture<P> {
      val owner = createAndRegister<P>(parentDisposable)
      // If registration failed, produce is never called and an already-cancelled future is
      // returned.
      if (owner.isDisposed) return owner.future
      var submitted = false
      try {
        val future = produce()
        // A producer failure completes the owner's future exceptionally, and the init hook then
        // disposes the owner.
        future.whenComplete { pipe, error ->
          if (error != null) owner.future.completeExceptionally(error) else owner.deliver(pipe!!)
        }
        submitted = true
      }
      finally {
        // If produce throws, the owner is disposed and the exception still propagates to the
        // caller.
        if (!submitted) Disposer.dispose(owner)
      }
      return owner.future
    }

    /**
     * Registers an already-open pipe to be closed when [parentDisposable] is disposed. A pipe registered
     * after disposal is closed automatically.
     */
    fun <P : DockerBasePipe> P.closeOnDispose(parentDisposable: Disposable) {
      createAndRegister<P>(parentDisposable).deliver(this)
    }

    private fun <P : DockerBasePipe> createAndRegister(parentDisposable: Disposable): DockerPipeOwner<P> {
      val owner = DockerPipeOwner<P>()
      // If the parent cannot accept the owner, the owner is disposed at once, so any pipe
      // delivered later is closed.
      if (!Disposer.tryRegister(parentDisposable, owner)) Disposer.dispose(owner)
      return owner
    }
  }
}

package com.intellij.docker.agent.pipe

import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import java.io.Closeable
import java.util.concurrent.CompletableFuture

/** A pipe over a container's log stream, which can be closed without blocking the caller. */
class DockerLogPipe(stream: Closeable) : DockerBasePipe(stream) {
  fun closeAsync(): CompletableFuture<Void> = CompletableFuture.runAsync(::close)
}

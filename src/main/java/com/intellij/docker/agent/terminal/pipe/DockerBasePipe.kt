package com.intellij.docker.agent.terminal.pipe

import java.io.Closeable

/** A pipe over an open stream of a container; [close] ends the stream. */
open class DockerBasePipe(private val stream: Closeable) {
  fun close() = stream.close()
}

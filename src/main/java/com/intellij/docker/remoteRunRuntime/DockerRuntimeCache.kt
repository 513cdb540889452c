/*
 * Caches one connection future per Docker configuration, so that callers asking for the same
 * config share a single connect attempt. Callers can take dropped futures back through remove or
 * removeAll.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

internal class DockerRuntimeCache(
  private val connect: (config: DockerCloudConfiguration) -> CompletableFuture<RemoteDockerRuntime>,
) {
  private val connections = ConcurrentHashMap<DockerCloudConfiguration, CompletableFuture<RemoteDockerRuntime>>()

  fun getOrCreate(config: DockerCloudConfiguration): CompletableFuture<RemoteDockerRuntime> {
    // computeIfAbsent calls connect at most once for an absent key, so simultaneous requests for
    // one config get the same future.
    val future = connections.computeIfAbsent(config) { connect(it) }

    // A failed connection is dropped so that the next request retries it
    future.whenComplete { _, error ->
      if (error != null) {
        // The two-argument remove evicts only while the map still holds this exact future, so a
        // retry stored meanwhile stays.
        connections.remove(config, future)
      }
    }

    return future
  }

  fun remove(config: DockerCloudConfiguration): CompletableFuture<RemoteDockerRuntime>? =
    connections.remove(config)

  /**
   * Drops every cached future and returns the snapshot so the caller can dispose the
   * runtimes.
   */
  fun removeAll(): List<CompletableFuture<RemoteDockerRuntime>> {
    val snapshot = connections.values.toList()
    connections.clear()
    return snapshot
  }
}

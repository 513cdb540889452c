package com.intellij.docker.remoteRunRuntime

import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import java.util.concurrent.CompletableFuture

/** A connection to the Docker engine of one Docker server configuration. */
class RemoteDockerRuntime(private val config: DockerCloudConfiguration, project: Project?) {
  @Volatile
  private var client: DockerClient? = null

  /** Opens a client for the configuration's address and pings the engine; fails when it can't be reached. */
  fun connect(scope: CoroutineScope): CompletableFuture<RemoteDockerRuntime> = scope.future(Dispatchers.IO) {
    val clientConfig = DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerHost(config.apiUrl).build()
    val httpClient = ZerodepDockerHttpClient.Builder().dockerHost(clientConfig.dockerHost).build()
    val newClient = DockerClientImpl.getInstance(clientConfig, httpClient)
    try {
      newClient.pingCmd().exec()
    }
    catch (t: Throwable) {
      newClient.close()
      throw t
    }
    client = newClient
    this@RemoteDockerRuntime
  }

  fun disconnect() {
    client?.close()
    client = null
  }
}

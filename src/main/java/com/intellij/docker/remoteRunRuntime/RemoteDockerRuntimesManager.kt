/*
 * Keeps one connected Docker runtime per Docker server configuration, at application or project
 * level, and disconnects it when its server is removed or the manager is disposed. Connections go
 * through the cache, whose connect function builds each runtime with this manager's project and
 * scope.
 */
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.Future

/**
 * Project-scoped (with application-scoped fallback) manager of [RemoteDockerRuntime]s.
 *
 * @param scope A scope the runtimes are connected in.
 *
 * A cached runtime is disconnected and dropped when its docker server is removed.
 */
@Service(Service.Level.APP, Service.Level.PROJECT)
internal class RemoteDockerRuntimesManager(
  private val project: Project?,
  private val scope: CoroutineScope,
) : Disposable {

  private val myCache = DockerRuntimeCache { config ->
    RemoteDockerRuntime(config, project).connect(scope)
  }

  /**
   * The application-level instance is built through this constructor with a null project.
   */
  @Suppress("unused")
  constructor(scope: CoroutineScope) : this(null, scope)

  fun createRuntime(config: DockerCloudConfiguration): Future<RemoteDockerRuntime> = myCache.getOrCreate(config)

  init {
    // Passing this as the disposable ends the subscription when the manager is disposed.
    val connection = ApplicationManager.getApplication().messageBus.connect(this)
    connection.subscribe(RemoteServerListener.TOPIC, object : RemoteServerListener {
      override fun serverAdded(server: RemoteServer<*>) {}

      override fun serverRemoved(server: RemoteServer<*>) {
        // Servers of other kinds are ignored, and nothing happens if no runtime was ever requested
        // for this config.
        val config = server.configuration as? DockerCloudConfiguration ?: return
        val future = myCache.remove(config) ?: return
        // Disconnect waits for a pending connection to finish, and a failed connection gives a
        // null runtime, which is skipped.
        future.whenComplete { runtime, _ ->
          if (runtime != null) {
            try {
              runtime.disconnect()
            }
            catch (t: Throwable) {
              LOG.warn("Failed to disconnect cached runtime for removed server '${server.name}'", t)
            }
          }
        }
      }
    })
  }
  companion object {
    private val LOG = Logger.getInstance(RemoteDockerRuntimesManager::class.java)

    /**
     * Prefers the project-level service and falls back to the application-level one when project
     * is null.
     */
    fun getInstance(project: Project?): RemoteDockerRuntimesManager =
      project?.service<RemoteDockerRuntimesManager>() ?: service<RemoteDockerRuntimesManager>()
  }

  override fun dispose() {
    // The cache is emptied first, and each returned future is then disconnected once it completes,
    // as on server removal.
    val snapshot = myCache.removeAll()
    for (future in snapshot) {
      future.whenComplete { runtime, _ ->
        if (runtime != null) {
          try {
            runtime.disconnect()
          }
          catch (t: Throwable) {
            LOG.warn("Failed to disconnect cached runtime during manager dispose", t)
          }
        }
      }
    }
  }
}

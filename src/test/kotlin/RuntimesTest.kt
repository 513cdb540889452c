/*
 * Tests RemoteDockerRuntimesManager against a DockerEngine: simultaneous requests share one
 * connected runtime, a failed connect is dropped so a later request can succeed, and a server's
 * removal or the project's disposal disconnects the runtime. Connections are counted through
 * engine.openConnections, and since drops and disconnects happen asynchronously, eventually polls
 * a condition every 10 ms and throws IllegalStateException after 5 seconds.
 */
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntimesManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import dockerengine.DockerEngine
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture.supplyAsync

class RuntimesTest {
  private val engine = DockerEngine(0)
  private val project = Project("test")
  private val manager = RemoteDockerRuntimesManager.getInstance(project)
  private val config = configAt(engine.port)

  /**
   * hostAddress gives the loopback address in numeric form, such as 127.0.0.1.
   */
  private fun configAt(port: Int) = DockerCloudConfiguration("tcp://${InetAddress.getLoopbackAddress().hostAddress}:$port")

  private fun eventually(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) check(System.currentTimeMillis() < end).also { Thread.sleep(10) }
  }

  @AfterEach
  fun end() = Disposer.dispose(project).also { engine.close() }

  @Test
  fun `simultaneous requests share one connected runtime`() {
    val (a, b) = List(2) { supplyAsync { manager.createRuntime(config) } }.map { it.get() }
    assertSame(a, b)
    assertNotNull(a.get())
  }

  @Test
  fun `a failed connect is dropped and the next request connects anew`() {
    // Port 0 makes the OS pick a free port; closing the socket at once leaves it with no listener.
    val unreachable = configAt(ServerSocket(0).use { it.localPort })
    val failed = manager.createRuntime(unreachable)
    assertTrue(runCatching { failed.get() }.isFailure)
    eventually { manager.createRuntime(unreachable) !== failed }
    // An engine started later on that same port must eventually be reached.
    DockerEngine(unreachable.apiUrl.substringAfterLast(':').toInt()).use {
      eventually { runCatching { manager.createRuntime(unreachable).get() }.isSuccess }
    }
  }

  @Test
  fun `a server's removal and the manager's disposal disconnect and drop the runtime`() {
    val first = manager.createRuntime(config).also { it.get() }
    eventually { engine.openConnections.get() == 1 }
    ApplicationManager.getApplication().messageBus.syncPublisher(RemoteServerListener.TOPIC)
      .serverRemoved(RemoteServer("docker", config))
    eventually { engine.openConnections.get() == 0 }
    assertNotSame(first, manager.createRuntime(config).also { it.get() })
    eventually { engine.openConnections.get() == 1 }
    Disposer.dispose(project)
    eventually { engine.openConnections.get() == 0 }
  }
}

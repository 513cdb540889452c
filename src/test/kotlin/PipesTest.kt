/*
 * Tests DockerPipeOwner: pipes opened with openAsync or registered with closeOnDispose close when
 * their parent is disposed, ones arriving later close at once, and a producer's failure reaches
 * the caller. Each stream puts its pipe's name on closed when closed, and nextClosed waits up to
 * two seconds, giving null if nothing arrives.
 */
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.view.details.DockerPipeOwner
import com.intellij.docker.view.details.DockerPipeOwner.Companion.closeOnDispose
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

class PipesTest {
  private val parent = object : Disposable {
    override fun dispose() {}
  }
  private val closed = LinkedBlockingQueue<String>()

  private fun pipe(name: String) = DockerBasePipe { closed.put(name) }

  private fun nextClosed() = closed.poll(2, SECONDS)

  @Test
  fun `pipes are closed when their parent is disposed`() {
    DockerPipeOwner.openAsync(parent) { CompletableFuture.completedFuture(DockerLogPipe { closed.put("log") }) }
    pipe("terminal").closeOnDispose(parent)
    assertTrue(closed.isEmpty())
    Disposer.dispose(parent)
    // Compared as sets since the two may close in either order.
    assertEquals(setOf("log", "terminal"), setOf(nextClosed(), nextClosed()))
  }

  @Test
  fun `a pipe that comes after the parent's disposal is closed at once`() {
    val pending = CompletableFuture<DockerBasePipe>()
    val owned = DockerPipeOwner.openAsync(parent) { pending }
    Disposer.dispose(parent)
    // The owned future is cancelled with the parent, before the pending pipe is delivered.
    assertTrue(owned.isCancelled)
    pending.complete(pipe("delivered"))
    assertEquals("delivered", nextClosed())
    pipe("registered").closeOnDispose(parent)
    assertEquals("registered", nextClosed())
  }

  @Test
  fun `a producer's failure reaches the caller`() {
    assertThrows(IOException::class.java) { DockerPipeOwner.openAsync<DockerBasePipe>(parent) { throw IOException() } }
    // A failed future, unlike a throwing producer, gives back an exceptionally completed future
    // instead of throwing.
    val failed = DockerPipeOwner.openAsync(parent) { CompletableFuture.failedFuture<DockerBasePipe>(IOException()) }
    assertTrue(failed.isCompletedExceptionally)
  }
}

/*
 * Tests SingleTaskExecutor on the plug-in's main scope: tasks go in from the Swing event thread,
 * each callback puts 'word: result' on results, and next waits up to 500 ms, giving null when
 * nothing arrives.
 */
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.utils.SingleTaskExecutor
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import javax.swing.SwingUtilities

class TasksTest {
  private val executor = SingleTaskExecutor(DockerMainCoroutineScopeHolder.getInstance().coroutineScope, "test")
  private val results = LinkedBlockingQueue<String>()

  private fun submit(word: String, millis: Long) = SwingUtilities.invokeAndWait {
    executor.exec({ Thread.sleep(millis); word.toInt() }) { results.put("$word: $it") }
  }

  private fun next() = results.poll(500, MILLISECONDS)

  @Test
  fun `a new task cancels the running one, whose callback never runs, even when it blocks`() {
    submit("1", 300)
    submit("2", 0)
    assertEquals("2: Success(2)", next())
    // Null here means 1's callback never ran, even though its 300 ms sleep ended within this wait.
    assertNull(next())
  }

  @Test
  fun `a failing task hands its failure to the callback and the next task still runs`() {
    submit("x", 0)
    assertEquals("x: Failure(java.lang.NumberFormatException: For input string: \"x\")", next())
    submit("3", 0)
    assertEquals("3: Success(3)", next())
  }

  @Test
  fun `after cancel nothing submitted runs`() {
    // Cancelling the executor itself makes it refuse every later task.
    executor.cancel()
    submit("4", 0)
    assertNull(next())
  }
}

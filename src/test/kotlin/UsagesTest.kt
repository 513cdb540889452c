/*
 * Tests CloudEnvironmentUsagesCollector: it is registered in plugin.xml, reports tool.installed
 * for helm and kubectl on PATH but nothing for not-a-tool, and reports config.exists only when
 * .kube/config exists under the home folder. metrics points user.home at a fresh temporary folder
 * for the call.
 */
import com.intellij.docker.settings.CloudEnvironmentUsagesCollector
import com.intellij.internal.statistic.beans.MetricEvent
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

// PATH is src/test/resources/path here (pom.xml): kubectl, helm and not-a-tool.
class UsagesTest {
  @TempDir
  lateinit var home: File

  private val tools = setOf("helm", "kubectl").map { MetricEvent("tool.installed", mapOf("tool" to it)) }.toSet()

  private fun metrics(): Set<MetricEvent> {
    // setProperty returns the old value, which is put back after the metrics are read.
    val userHome = System.setProperty("user.home", home.path)
    return CloudEnvironmentUsagesCollector().getMetrics().also { System.setProperty("user.home", userHome) }
  }

  @Test
  fun `the registered collector reports the listed tools on PATH and the kubeconfig`() {
    val plugin = javaClass.getResource("/META-INF/plugin.xml")!!.readText()
    assertTrue(plugin.contains("implementation=\"${CloudEnvironmentUsagesCollector::class.java.name}\""))
    File(home, ".kube").mkdir()
    File(home, ".kube/config").createNewFile()
    assertEquals(tools + MetricEvent("config.exists", mapOf("config" to "kubeconfig")), metrics())
  }

  @Test
  fun `no kubeconfig, no config event`() = assertEquals(tools, metrics())
}

/*
 * Checks that a mapper given withFixedCapabilityDeserialization reads HostConfig capability lists
 * leniently.
 */
import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.agent.fix.withFixedCapabilityDeserialization
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CapabilityTest {
  @Test
  fun `reads prefixed, lower-case and unknown capability names`() {
    val mapper = ObjectMapper().apply { withFixedCapabilityDeserialization() }
    // A CAP_ prefix, lower case and an unknown name in CapAdd, and mixed case in CapDrop; the
    // unknown name must read as a null entry.
    val json = """{"CapAdd": ["CAP_NET_ADMIN", "sys_time", "CAP_NOT_A_CAPABILITY"], "CapDrop": ["Chown"]}"""
    val config = mapper.readValue(json, HostConfig::class.java)
    assertEquals(listOf(Capability.NET_ADMIN, Capability.SYS_TIME, null), config.capAdd.toList())
    assertEquals(listOf(Capability.CHOWN), config.capDrop.toList())
  }
}

/*
 * Reads a docker-java Capability from its name: an optional CAP_ prefix is dropped, the case is
 * ignored, and a name the enum lacks reads as null instead of failing the whole document.
 */
package com.intellij.docker.agent.fix

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.github.dockerjava.api.model.Capability

class CapabilityDeserializer : StdDeserializer<Capability>(Capability::class.java) {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Capability? {
    val text = p.valueAsString ?: return null
    val name = if (text.startsWith("CAP_", ignoreCase = true)) text.substring(4) else text
    return Capability.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
  }
}

/*
 * Extends a Jackson ObjectMapper so that docker-java Capability values are read through
 * CapabilityDeserializer, registered as one named SimpleModule.
 */
package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.github.dockerjava.api.model.Capability

private const val ID = "FixedCapabilityDeserialization_IJPL70635_"

/** Registers a fixed capability deserializer. */
fun ObjectMapper.withFixedCapabilityDeserialization() {
  val module = SimpleModule(ID)
  // Only Capability is overridden here; every other type keeps the mapper's existing
  // deserialization.
  module.addDeserializer(Capability::class.java, CapabilityDeserializer())
  registerModule(module)
}

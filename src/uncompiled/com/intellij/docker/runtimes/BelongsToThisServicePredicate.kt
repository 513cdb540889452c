/*
 * Wraps a ComposeServiceRuntimeImpl as a predicate that passes each runtime to its
 * belongsToThisService check.
 */
package com.intellij.docker.runtimes

// Function reference to ComposeServiceRuntimeImpl.belongsToThisService
internal class BelongsToThisServicePredicate(private val receiver: ComposeServiceRuntimeImpl) :
    Function1<DockerApplicationRuntime, Boolean> {
  override fun invoke(runtime: DockerApplicationRuntime): Boolean = receiver.belongsToThisService(runtime)
}

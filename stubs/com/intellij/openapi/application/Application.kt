// Stand-in for the IDE platform's application, its message bus and modality state (one, non-modal).
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.util.messages.MessageBus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class Application : ComponentManager() {
  val messageBus = MessageBus()
}

object ApplicationManager {
  private val application = Application()

  fun getApplication(): Application = application
}

class ModalityState private constructor() : AbstractCoroutineContextElement(ModalityState) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val NON_MODAL = ModalityState()

    /**
     * Even under a modal dialog, unlike the platform, whose current() then reports a modal state.
     */
    fun current(): ModalityState = NON_MODAL
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this

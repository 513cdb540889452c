// Stand-in for the IDE platform's message bus: listeners subscribe to a topic through a connection that
// ends with its disposable, and a publisher calls every listener of the topic.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val listenerClass: Class<L>)

class MessageBus {
  internal val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(parent: Disposable): MessageBusConnection = MessageBusConnection(this).also { Disposer.register(parent, it) }

  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      for ((t, listener) in subscribers) if (t == topic) method.invoke(listener, *args.orEmpty())
    })
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
  private val mine = mutableListOf<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, listener: L) {
    val subscriber = topic to listener
    mine += subscriber
    bus.subscribers += subscriber
  }

  override fun dispose() {
    bus.subscribers.removeAll(mine)
  }
}

// Stand-in for the IDE platform's remote servers: a named server with its configuration, and the topic on
// which the host announces servers added and removed.
package com.intellij.remoteServer.configuration

import com.intellij.util.messages.Topic

class RemoteServer<C>(val name: String, val configuration: C)

interface RemoteServerListener {
  fun serverAdded(server: RemoteServer<*>)

  fun serverRemoved(server: RemoteServer<*>)

  companion object {
    val TOPIC = Topic(RemoteServerListener::class.java)
  }
}

// Stand-in for a Docker engine, where none runs: answers the Engine API's ping over HTTP on a loopback
// port, prints each request, and counts open connections.
package dockerengine

import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class DockerEngine(port: Int) : Closeable {
  private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
  val port: Int get() = server.localPort
  val openConnections = AtomicInteger()

  init {
    thread(isDaemon = true) {
      while (!server.isClosed) runCatching { server.accept() }.onSuccess { thread(isDaemon = true) { serve(it) } }
    }
  }

  private fun serve(socket: Socket) = socket.use {
    openConnections.incrementAndGet()
    try {
      val input = socket.inputStream.bufferedReader(Charsets.ISO_8859_1)
      while (true) {
        val request = input.readLine() ?: break
        while (!input.readLine().isNullOrEmpty()) continue
        println("engine: $request")
        // Only a ping path such as /_ping or /v1.43/_ping gets 200 with body OK; every other path
        // gets 404, unlike a real Docker engine, which serves the whole Engine API.
        val ping = request.split(" ")[1].matches(Regex("(/v[0-9.]+)?/_ping"))
        val (status, body) = if (ping) "200 OK" to "OK" else "404 Not Found" to "page not found"
        socket.outputStream.write("HTTP/1.1 $status\r\nContent-Length: ${body.length}\r\n\r\n$body".toByteArray())
      }
    }
    catch (e: IOException) {
    }
    finally {
      openConnections.decrementAndGet()
    }
  }

  override fun close() = server.close()
}

fun main(args: Array<String>) {
  val engine = DockerEngine(args.firstOrNull()?.toInt() ?: 2375)
  println("Docker engine stand-in on port ${engine.port}")
  Thread.sleep(Long.MAX_VALUE)
}

// The start: does the host's part, and no more, to run each job of the plug-in on the user's input.
package com.intellij.docker.example

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.model.HostConfig
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.agent.fix.withFixedCapabilityDeserialization
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntimesManager
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.docker.view.details.DockerPipeOwner
import com.intellij.docker.view.details.DockerPipeOwner.Companion.closeOnDispose
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServerListener
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.delay
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.Semaphore
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/**
 * A missing or unknown job name only prints the usage line.
 */
fun main(args: Array<String>) {
  val input = args.drop(1)
  when (args.firstOrNull()) {
    "capabilities" -> capabilities(input)
    "languages" -> languages(input)
    "runtimes" -> runtimes()
    "usages" -> usages()
    "tasks" -> tasks(input)
    "pipes" -> pipes()
    else -> println("jobs: capabilities FILE..., languages NAME..., runtimes, usages, tasks WORD..., pipes")
  }
  // Reached only when the job returns; an exception, such as runtimes' one for an unset
  // DOCKER_HOST, leaves main before this.
  exitProcess(0)
}

fun capabilities(files: List<String>) {
  // The mapper is set up with withFixedCapabilityDeserialization, so, as CapabilityTest checks,
  // CAP_ prefixes and any case are accepted and unknown names give null entries.
  val mapper = ObjectMapper().apply { withFixedCapabilityDeserialization() }
  for (file in files) {
    // IOException also covers Jackson's JsonProcessingException, so a missing or malformed file is
    // reported and the remaining files are still read.
    try {
      val config = mapper.readValue(File(file), HostConfig::class.java)
      println("$file: CapAdd ${config.capAdd?.toList()}, CapDrop ${config.capDrop?.toList()}")
    }
    catch (e: IOException) {
      println("$file: ${e.message}")
    }
  }
}

/**
 * Names are appended in order to the shared extension list; LanguageRowTest expects the first of
 * them to be preselected.
 */
fun languages(names: List<String>) {
  // as installed language plug-ins register their runtimes
  names.mapTo(LanguageRuntimeType.EXTENSION_NAME.extensions) { LanguageRuntimeType<Any>(it) }
  // Holder bound to the row; the panel's apply() writes the combo's choice into value.
  val chosen = object : MutableProperty<LanguageRuntimeType<*>?> {
    var value: LanguageRuntimeType<*>? = null
    override fun get() = value
    override fun set(value: LanguageRuntimeType<*>?) { this.value = value }
  }
  // invokeAndWait blocks until the dialog on the event thread closes, so the print below sees the
  // final value.
  SwingUtilities.invokeAndWait {
    val settings = panel { addLanguageRow(chosen) }
    // Cancel or closing the dialog skips apply, so value stays null and 'none chosen' is printed.
    if (JOptionPane.showConfirmDialog(null, settings, "Docker target", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      settings.apply()
    }
  }
  println("language runtime: ${chosen.value?.displayName ?: "none chosen"}")
}

fun runtimes() {
  val config = DockerCloudConfiguration(System.getenv("DOCKER_HOST") ?: error("set DOCKER_HOST, such as tcp://127.0.0.1:2375"))
  val project = Project("example")
  val manager = RemoteDockerRuntimesManager.getInstance(project)
  // Waits for the runtime's future; a failure surfaces as ExecutionException, whose cause is
  // printed instead.
  fun connected(runtime: Future<*>) = try { runtime.get(); "connected" } catch (e: Exception) { "failed: ${e.cause ?: e}" }
  // Two requests from pool threads, possibly at once; RuntimesTest expects the manager to hand
  // both the same runtime.
  val (first, second) = List(2) { CompletableFuture.supplyAsync { manager.createRuntime(config) } }.map { it.get() }
  println("runtime for ${config.apiUrl}: same for both calls: ${first === second}; ${connected(first)}")
  val again = manager.createRuntime(config)
  println("asked again: same runtime: ${again === first}; ${connected(again)}")
  // RuntimesTest expects this removal to disconnect and drop the cached runtime, so the next
  // request gets a new one.
  ApplicationManager.getApplication().messageBus.syncPublisher(RemoteServerListener.TOPIC).serverRemoved(RemoteServer("docker", config))
  val afterRemoval = manager.createRuntime(config)
  println("after the server's removal: same runtime: ${afterRemoval === again}; ${connected(afterRemoval)}")
  Disposer.dispose(project)
  println("project disposed")
}

fun usages() {
  // object {}.javaClass only supplies a class to load the resource with; if plugin.xml is absent
  // the stream is null and parse throws IllegalArgumentException.
  val plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(object {}.javaClass.getResourceAsStream("/META-INF/plugin.xml"))
  val collectors = plugin.getElementsByTagName("statistics.applicationUsagesCollector")
  // Each collector element's implementation class is built through its no-argument constructor; a
  // missing attribute or class ends the whole job.
  for (i in 0 until collectors.length) {
    val className = collectors.item(i).attributes.getNamedItem("implementation").nodeValue
    val collector = Class.forName(className).getDeclaredConstructor().newInstance() as ApplicationUsagesCollector
    println("group ${collector.getGroup().id}")
    collector.getMetrics().forEach { println("  ${it.eventId} ${it.data}") }
  }
}

fun tasks(words: List<String>) {
  val done = CountDownLatch(1)
  SwingUtilities.invokeAndWait {
    val executor = SingleTaskExecutor(DockerMainCoroutineScopeHolder.getInstance().coroutineScope, "example")
    // The 200 ms delay keeps each task running when the next arrives; TasksTest expects the newer
    // one to cancel it, skipping its callback.
    words.forEachIndexed { index, word ->
      executor.exec({ delay(200); word.toInt() }) { result ->
        println("task '$word': $result")
        if (index == words.lastIndex) done.countDown()
      }
    }
  }
  // With no words nothing would count down, so the wait is skipped.
  if (words.isNotEmpty()) done.await()
}

fun pipes() {
  // Each closed stream releases a permit, so main can wait for closes made on other threads.
  val closed = Semaphore(0)
  fun stream(name: String) = Closeable { println("$name stream closed"); closed.release() }
  val parent = Disposable { println("parent disposed") }
  DockerPipeOwner.openAsync(parent) { CompletableFuture.completedFuture(DockerLogPipe(stream("log"))) }
  DockerBasePipe(stream("terminal")).closeOnDispose(parent)
  Disposer.dispose(parent)
  closed.acquire(2)
  // Registered after the parent's disposal; PipesTest expects it to be closed at once.
  DockerBasePipe(stream("late")).closeOnDispose(parent)
  closed.acquire()
  try {
    // The type argument is written out because the lambda only throws; PipesTest expects that
    // exception to reach the caller.
    DockerPipeOwner.openAsync<DockerBasePipe>(Disposable {}) { throw IOException("no such container") }
  }
  catch (e: IOException) {
    println("producer failed: $e")
  }
}

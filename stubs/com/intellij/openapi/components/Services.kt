// Stand-in for the IDE platform's light services: a @Service class built once per application or project
// through its (CoroutineScope) or (Project, CoroutineScope) constructor, with a scope of its own, and
// disposed with its owner.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

open class ComponentManager : Disposable {
  private val services = HashMap<Class<*>, Any>()
  private val scope = CoroutineScope(SupervisorJob())

  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services.getOrPut(serviceClass) {
      val types = listOfNotNull(Project::class.java.takeIf { this is Project }, CoroutineScope::class.java)
      val args = listOfNotNull(this as? Project, scope.childScope(serviceClass.name))
      val constructor = serviceClass.getDeclaredConstructor(*types.toTypedArray())
      constructor.isAccessible = true
      constructor.newInstance(*args.toTypedArray()).also { if (it is Disposable) Disposer.register(this, it) }
    })
  }

  override fun dispose() = scope.cancel()
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

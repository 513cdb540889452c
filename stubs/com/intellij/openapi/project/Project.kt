// Stand-in for the IDE platform's project: a named owner of project-level services, disposed through Disposer.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

class Project(val name: String) : ComponentManager()

// Stand-in for the IDE platform's annotation of methods called on the event dispatch thread.
package com.intellij.util.concurrency.annotations

annotation class RequiresEdt

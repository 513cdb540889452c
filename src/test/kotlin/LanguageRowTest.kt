/*
 * Tests the row addLanguageRow puts on a panel: its label, the combo of registered runtimes, the
 * first runtime preselected and apply writing the choice into the bound property. The panel parts
 * are lazy, so a test registers runtimes before first touching row or combo; the shared extension
 * list is cleared after each test.
 */
import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.panel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel

class LanguageRowTest {
  private val prop = object : MutableProperty<LanguageRuntimeType<*>?> {
    var value: LanguageRuntimeType<*>? = null
    override fun get() = value
    override fun set(value: LanguageRuntimeType<*>?) { this.value = value }
  }
  private val settings by lazy { panel { addLanguageRow(prop) } }
  /**
   * Component 0 of the panel is the row's line; in it, 0 is the label and 1 the combo.
   */
  private val row by lazy { settings.getComponent(0) as JPanel }
  private val combo by lazy { row.getComponent(1) as JComboBox<*> }

  @AfterEach
  fun unregister() = LanguageRuntimeType.EXTENSION_NAME.extensions.clear()

  @Test
  fun `the first runtime is preselected and apply writes the chosen one`() {
    val (java, go) = listOf("Java", "Go").map { LanguageRuntimeType<Any>(it) }
    LanguageRuntimeType.EXTENSION_NAME.extensions += listOf(java, go)
    assertEquals("Language runtime:", (row.getComponent(0) as JLabel).text)
    assertSame(java, combo.selectedItem)
    combo.selectedItem = go
    settings.apply()
    assertSame(go, prop.value)
  }

  @Test
  fun `with no runtime the row has no selection and the property stays null`() {
    assertNull(combo.selectedItem)
    settings.apply()
    assertNull(prop.value)
  }
}

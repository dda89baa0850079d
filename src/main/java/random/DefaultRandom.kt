/*
 * Supplies its java.util.Random from implStorage on every access to impl.
 */
package random

import java.util.Random

public class DefaultRandom : AbstractJavaRandom() {
  private val implStorage = ImplStorage()
  override val impl: Random
    get() = implStorage.get()
}

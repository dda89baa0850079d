/*
 * Declares a hook that may replace a computed type for a class id; the identity implementation
 * returns the computed type unchanged.
 */
package app.descriptors.extensions

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

interface TypeAdjuster {
  fun adjustType(classId: ClassId, computedType: SimpleType): SimpleType

  object IdentityTypeAdjuster : TypeAdjuster {
    override fun adjustType(classId: ClassId, computedType: SimpleType): SimpleType = computedType
  }
}

/*
 * Abstract base for mutable collections of Any, tagged with Kotlin's mutable-collection marker.
 */
package app.collection

import kotlin.jvm.internal.markers.KMutableCollection as ObjectMarker

abstract class ObjectCollection : MutableCollection<Any>, ObjectMarker
{
}

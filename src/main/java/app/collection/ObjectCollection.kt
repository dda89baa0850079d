package app.collection

/**
 * Elements are untyped Any; subclasses supply every MutableCollection member.
 */
abstract class ObjectCollection : MutableCollection<Any>, ObjectMarker
{
}

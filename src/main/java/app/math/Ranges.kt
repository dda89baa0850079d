/*
 * Aliases LongRange as RangePair and IntRange as IndexRange; no new types are declared.
 */
package app.math

typealias RangePair = LongRange

typealias IndexRange = IntRange

/*
 * Abstract BaseSettings subtype that adds no members of its own.
 */
package app.analysis

abstract class FftBaseSettings : BaseSettings()

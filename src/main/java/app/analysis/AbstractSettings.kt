/*
 * Declares an abstract base extending BaseSettings, which MathSettings builds on.
 */
package app.analysis

abstract class AbstractSettings : BaseSettings()

/*
 * Marks a descriptor as a type whose annotations use the default lookup.
 */
package app.model.descriptor

interface TypeDescriptor : AnnotatedDescriptor

package app.model.descriptor

/**
 * A class or a type parameter: what a simple type refers to.
 */
interface ClassifierDescriptor : ScopeHandle

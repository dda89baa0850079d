package app.model.descriptor

/**
 * Marker for every element of the descriptor model.
 */
interface ScopeHandle

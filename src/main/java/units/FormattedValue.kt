package units

/**
 * A formatted number and the unit symbol that goes after it.
 */
data class FormattedValue(val value: String, val unit: String)

/*
 * label joins description and number; for example, description "Edge" and number 3 give "Edge(3)".
 */
package scope.trigger

interface NumberedDescription {
    fun getNumber(): Int
    fun getDescription(): String

    fun label(): String = getDescription() + "(" + getNumber() + ")"
}

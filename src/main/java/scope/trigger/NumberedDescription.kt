package scope.trigger

interface NumberedDescription {
    val number: Int
    val description: String

    /**
     * Example: description "Edge", number 2 gives "Edge(2)".
     */
    fun label(): String = description + "(" + number + ")"
}

package com.brinodex.plugin.math

// 定义一元操作符枚举类 UniOperator
enum class UniOperator(val value: String, override val priority: Int) : MathToken {

    /**
     * Priority 3 binds tighter than any BiOperator. POSitive and NEGative share their text with
     * PLUS and MINUS, so text alone cannot tell unary from binary.
     */
    POSitive("+", 3) {
        override val info: String get() = "+" // POSitive 操作符的信息，表示正数
    },
    NEGative("-", 3) {
        override val info: String get() = "-" // NEGative 操作符的信息，表示负数
    },
    /**
     * The function tokens include their opening bracket in the text, e.g. "Sqrt(".
     */
    INTeGrate("Intg(", 3) {
        override val info: String get() = "Intg(" // INTeGrate 操作符的信息，表示积分
    },
    DIFFerential("Diff(", 3) {
        override val info: String get() = "Diff(" // DIFFerential 操作符的信息，表示微分
    },
    SQuareRooT("Sqrt(", 3) {
        override val info: String get() = "Sqrt(" // SQuareRooT 操作符的信息，表示平方根
    };

    companion object {
        // 函数类一元操作符
        private val uniFunctions = listOf(
            INTeGrate,
            DIFFerential,
            SQuareRooT
        )
        // 正负号类一元操作符
        private val uniSigns = listOf(
            POSitive,
            NEGative,
        )
    } // companion object 定义结束

} // enum class 定义结束

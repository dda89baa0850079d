/*
 * Wraps an Int as a result whose text is its decimal form.
 */
package com.brinodex.measure.result

class IntValueResult(num: Int) : TextResult<Int>(num, num.toString())

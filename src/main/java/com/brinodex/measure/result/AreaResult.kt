/*
 * A text result whose label is produced once from the area by getArea.
 */
package com.brinodex.measure.result

class AreaResult(area: Int, getArea: (Int) -> String) : TextResult<Int>(area, getArea(area))

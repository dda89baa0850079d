package app.bytes

object AsciiBytes
{
    // Concatenates the strings, keeping only the low byte of each char.
    fun joinToBytes(strings: Array<String>): ByteArray
    {
        // Output size equals the total char count, since each char yields exactly one byte.
        var byteCount = 0
        for (s in strings)
            byteCount += s.length

        val bytes = ByteArray(byteCount)
        var byteIndex = 0

        for (s in strings)
        {
            for (c in s)
            {
                val b = c.toInt().toByte()
                bytes[byteIndex++] = b
            }
        }

        return bytes
    }
}

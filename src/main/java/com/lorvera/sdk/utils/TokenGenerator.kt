/*
 * Builds random 32-character tokens from the 62 upper-case, lower-case and decimal characters,
 * drawing each character independently with SecureRandom by default. Each call creates its own
 * RandomString, so no buffer is shared between calls.
 */
package com.lorvera.sdk.utils

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

class TokenGenerator {
    class RandomString @JvmOverloads constructor(length: Int, val random: Random = SecureRandom(), symbolText: String = alphanum) {
        val symbols: CharArray
        val buffer: CharArray

        init {
            // Rejects a zero or negative length, and an alphabet of fewer than two symbols, with
            // IllegalArgumentException.
            if (length < 1) throw IllegalArgumentException()
            if (symbolText.length < 2) throw IllegalArgumentException()
            symbols = symbolText.toCharArray()
            buffer = CharArray(length)
        }

        companion object {
            internal val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            internal val lower = upper.lowercase(Locale.ROOT)
            internal val digits = "0123456789"
            internal val alphanum = upper + lower + digits
        }
    }

    // Generates a random 32-character alphanumeric token
    companion object {
        fun generateUniqueToken(): String {
            val ranStr = RandomString(32)
            for (idx in ranStr.buffer.indices)
                // nextInt(62) returns 0 to 61 as an index into symbols; for example, 27 picks 'b'.
                ranStr.buffer[idx] = ranStr.symbols[ranStr.random.nextInt(ranStr.symbols.size)]
            return String(ranStr.buffer)
        }
    }
}

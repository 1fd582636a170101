package com.google.android.apps.authenticator

/**
 * The check part of the personal ID code: the code type (one digit), the user id (its last eight
 * digits, zero-padded) and a Luhn check digit over these and the time-based key, so a counter can
 * tell a mistyped code from a real one.
 */
object a_2 {

    @JvmStatic
    fun generateIDNumber(type: Int, id: Long?, key: String): String {
        val body = (type % 10).toString() + ((id ?: 0L) % 100_000_000L).toString().padStart(8, '0')
        return body + luhnDigit(body + key)
    }

    private fun luhnDigit(digits: String): Int {
        var sum = 0
        digits.filter { it.isDigit() }.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 0) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return (10 - sum % 10) % 10
    }
}

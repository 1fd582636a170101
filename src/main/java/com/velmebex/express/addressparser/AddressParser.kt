package com.velmebex.express.addressparser

import java.io.File

/**
 * Splits a pasted receiver text (name, phone and address, on one line or several) into its parts.
 *
 * The result has the keys "tel" (the phone's digits), "name", "cleanaddr" (the address without the name,
 * the phone and their labels), "postcode" (five digits) and "addrcode" (the zone code of the address
 * library row the address matches), each "" when not found. The address library is the file at
 * dictPath, one zone a line: "district| city| province| postcode| code" (ResourceAddressLib's format).
 */
object AddressParser {

    // A phone ends where its digits do (01x: 10, 011: 11, a landline 9 or 10), so a house number after a space stays out.
    private val phonePattern = Regex("""(?<!\d)(?:\+?6?0[\s-]?)?1(?:1(?:[\s-]?\d){8}|[02-9](?:[\s-]?\d){7})(?!\d)|(?<!\d)0\d(?:[\s-]?\d){7,8}(?!\d)""")
    private val postcodePattern = Regex("""(?<!\d)\d{5}(?!\d)""")
    private val labelPattern = Regex(
        """(?i)\b(name|receiver|recipient|contact|tel|phone|mobile|hp|no\.?\s*tel|address|addr|alamat|nama)\s*[:：]\s*"""
    )

    fun parse(text: String, dictPath: String): Map<String, String> {
        val result = linkedMapOf("tel" to "", "name" to "", "cleanaddr" to "", "postcode" to "", "addrcode" to "")
        var rest = text.replace('\u00A0', ' ').replace(labelPattern, "\n")

        phonePattern.find(rest)?.let { match ->
            var digits = match.value.filter { it.isDigit() }
            if (digits.startsWith("60") && digits.length >= 11) {
                digits = "0" + digits.substring(2)
            } else if (!digits.startsWith("0")) {
                digits = "0$digits"
            }
            result["tel"] = digits
            rest = rest.replaceRange(match.range, "\n")
        }

        val parts = rest.split('\n', ',', '，', ';', '；', '|')
            .map { it.trim().trim('-', ':', '：').trim() }
            .filter { it.isNotEmpty() }
        // The name: the first short part without digits; the address: the rest, in order.
        val name = parts.firstOrNull { part -> part.none { it.isDigit() } && part.split(' ').size <= 4 && part.length <= 40 }
        if (name != null) {
            result["name"] = name
        }
        val address = parts.filter { it != name }.joinToString(", ")
        result["cleanaddr"] = address

        val postcode = postcodePattern.findAll(address).lastOrNull()?.value ?: ""
        result["postcode"] = postcode

        zone(address, postcode, dictPath)?.let { (code, zonePostcode) ->
            result["addrcode"] = code
            if (postcode.isEmpty()) {
                result["postcode"] = zonePostcode
            }
        }
        return result
    }

    /**
     * The zone code and postcode of the library row that fits the address best: a row of the postcode
     * whose district (else city) name is in the address, else the first row of the postcode; without a
     * postcode, the row whose district name is in the address (the longest name).
     */
    private fun zone(address: String, postcode: String, dictPath: String): Pair<String, String>? {
        val file = File(dictPath)
        if (!file.isFile) {
            return null
        }
        val lower = address.lowercase()
        val rows = file.readLines(Charsets.UTF_8).mapNotNull { line ->
            line.split("| ").map { it.trim() }.takeIf { it.size >= 5 }
        }
        if (postcode.isNotEmpty()) {
            val ofPostcode = rows.filter { it[3] == postcode }
            val row = ofPostcode.firstOrNull { lower.contains(it[0].lowercase()) }
                ?: ofPostcode.firstOrNull { lower.contains(it[1].lowercase()) }
                ?: ofPostcode.firstOrNull()
            return row?.let { it[4] to it[3] }
        }
        return rows.filter { it[0].isNotEmpty() && lower.contains(it[0].lowercase()) }
            .maxByOrNull { it[0].length }
            ?.let { it[4] to it[3] }
    }
}

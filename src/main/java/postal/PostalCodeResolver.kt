package postal

/**
 * The postal code as it follows the place names of an address line (" " and the code); no code
 * gives no text.
 */
object PostalCodeResolver {
    fun resolvePostalCode(postalCode: String?): String =
        with(TrackingTextHelper) { postalCode.resolvePostalCode() }
}

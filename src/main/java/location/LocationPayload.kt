package location

/** The position handed to the page's getLocal(json). */
data class LocationPayload(val latitude: Double, val longitude: Double)

package com.velmebex.enterpriseuser.record

/** The way (a ProcessingStatus code) the sender chose to handle a signed parcel's exception. */
data class ParcelExceptionBody(val code: String)

/** The platform's processing result of a parcel's exception, as one message. */
data class ProcessingResult(val message: String)

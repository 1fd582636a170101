package com.velmebex.express.parcel.data

/** One parcel's details: its number and whose list it is read from ("MY_SEND" or "SEND_TO_ME"). */
data class ParcelDetailBody(val pno: String, val find_type: String)

/** A page of the parcel list: page number, list kind (pageType) and whose parcels (findType). */
data class ParcelInfoListBody(val page: Int, val page_type: Int, val find_type: String)

/** A parcel search: the typed text (number or phone) and whose parcels (findType). */
data class ParcelSearchBody(val keyword: String, val find_type: String)

/** Applies for the COD refund of a signed parcel. */
data class CheckCodReturnBoy(val pno: String)

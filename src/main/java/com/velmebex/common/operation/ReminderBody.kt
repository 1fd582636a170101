/*
 * Immutable data holder with one integer, hurry_parcel_type, and value-based equality.
 */
package com.velmebex.common.operation

data class ReminderBody(val hurry_parcel_type: Int) {


}

package com.velmebex.express.address

/** The name and phone numbers of a contact picked from the phone book. */
class ContactData {
    var contactName: String? = null
    var contactPhones: ArrayList<String>? = null
}

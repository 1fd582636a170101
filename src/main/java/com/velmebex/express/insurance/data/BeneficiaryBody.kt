package com.velmebex.express.insurance.data

/**
 * The insurance beneficiary a user names (AddInsuranceFragment): a person (with the relationship
 * picked from the "beneficiary_appellation_category" configuration and an id number) or a company
 * (with its registration number). The single-name form fills only [beneficiary_name].
 */
data class BeneficiaryBody(
    val beneficiary_type: Int,
    val beneficiary_name: String,
    val appellation_category: Long? = null,
    val credentials_number: String? = null
) {
    companion object {
        const val TYPE_PERSON = 1
        const val TYPE_COMPANY = 2
    }
}

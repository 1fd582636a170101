package com.velmebex.identity.certification

/**
 * The states of the user's identity verification; the ordinal is the approve_state the server and the
 * user cache keep (0 nothing submitted, 1 waiting for review, 2 approved, 3 rejected).
 */
enum class ApproveState {
    TO_BE_UPLOAD,
    TO_BE_APPROVED,
    APPROVED,
    REJECT
}

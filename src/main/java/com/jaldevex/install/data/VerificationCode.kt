/*
 * Pairs a phone number with its verification code in one value.
 */
package com.jaldevex.install.data

data class VerificationCode(
    val phone: String,
    val verificationcode: String
)

package app.session

/**
 * Outcome of a parental PIN check. Callers branch on the ordinal: 1 no PIN configured, 2 PIN not
 * active, 3 wrong PIN; [VALID] passes and [ERROR] is any other failure.
 */
enum class PinCheckResult {
    VALID,
    NOT_CONFIGURED,
    INACTIVE,
    INCORRECT,
    ERROR,
}

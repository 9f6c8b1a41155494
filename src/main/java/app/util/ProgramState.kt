package app.util

/** Where a program stands against the clock; [UNKNOWN] when its times are missing or invalid. */
enum class ProgramState { PAST, LIVE, UPCOMING, UNKNOWN }

package app.util;

/** The catch-up URL forms that CatchupUtils tries, in CATCHUP_PATTERNS order. */
public enum TimeshiftPattern {
    QUERY_STREAMING,
    PATH_STREAM_START_DURATION_HLS,
    PATH_DURATION_START_STREAM_TS,
    PATH_DURATION_START_STREAM_M3U8,
    PATH_STREAM_START_DURATION_M3U8,
    QUERY_NO_STREAMING
}

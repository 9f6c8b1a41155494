package app.content;

/**
 * One accepted proposal of the EPG group auto-assignment (EpgGroupAutoClickListener): code is the
 * playlist channel's id and message the EPG channel id (tvg-id) it is mapped to.
 */
public final class StatusInfo {
    public long code;
    public String message;
}

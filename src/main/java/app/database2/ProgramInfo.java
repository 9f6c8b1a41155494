/*
 * Plain holder for one program's name, logo, url, group and start and end times.
 */
package app.database2;

public final class ProgramInfo {
    public String name, logo, url, group;
    public long startTime, endTime;
}

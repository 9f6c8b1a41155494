/*
 * A frame layout that keeps the EPG entity it is given; setProgram stores it first, then parses
 * the entity's start and stop times as ISO zoned date-times.
 */
package com.albevo.wave_iptv;

import android.widget.FrameLayout;

import java.time.ZonedDateTime;

public class ProgramItemView extends FrameLayout {

    public EPGEntity program;

    public void setProgram(EPGEntity p) {
        this.program = p;
        ZonedDateTime start = ZonedDateTime.parse(p.startTime);
        ZonedDateTime end = ZonedDateTime.parse(p.stopTime);

        String title = this.program.title;
        throw null;
    }

    protected ProgramItemView() {
        super(null);
    }
}

/*
 * Mutable holder pairing a channel string with an integer program count, readable and writable
 * through public fields or through getters and setters.
 */
package com.albevo.wave_iptv;

public class ChannelProgramCount {

    public String channel;
    public int programCount;

    public String getChannel() {
        return channel;
    }

    public int getProgramCount() {
        return programCount;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setProgramCount(int programCount) {
        this.programCount = programCount;
    }
}

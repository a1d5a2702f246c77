package com.lanlarex.janoslib.iolog;

/**
 * One change of one digital channel. Channel is 1-based; State is true when the input is high or
 * the relay closed.
 */
public class IoChannelEvent {

    public int Channel;
    public boolean State;

    public IoChannelEvent(int channel, boolean state) {
        Channel = channel;
        State = state;
    }
}

// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.bean;

import com.example.yeelens.network.BufferOut;

/** One control frame's source: the app builds the frame's bytes each time it is asked. */
public abstract class PlaneControlBean {

    public abstract BufferOut getSendByte();
}

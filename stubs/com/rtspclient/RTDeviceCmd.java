// Stand-in for the runtop camera kit (outside code that can't be had): the device's link state.
package com.rtspclient;

import drone.DroneLink;

/** The state of the link that the kit's live view keeps to the drone. */
public class RTDeviceCmd {

    private static volatile DroneLink link;

    /** True while the stream link to the drone is up. */
    public static boolean checkConnectState() {
        DroneLink l = link;
        return l != null && l.isConnected();
    }

    /** Called by the kit's live view when it starts its link. */
    public static synchronized void attach(DroneLink l) {
        link = l;
    }

    /** Called by the kit's live view when it stops its link; a newer link stays. */
    public static synchronized void detach(DroneLink l) {
        if (link == l) {
            link = null;
        }
    }
}

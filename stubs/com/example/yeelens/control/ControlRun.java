// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.control;

import com.example.yeelens.network.DeviceUtils;

import java.io.IOException;

import drone.DroneLink;

/**
 * Sends the drone a control frame every duration, on its own thread, from the time it is started
 * until it is stopped: each time the bean's current {@code getSendByte()} as one UDP datagram.
 */
public class ControlRun {

    private final onControlBeanLinster listener;
    private volatile int durationTime = 50;
    private volatile Thread sender;

    public ControlRun(onControlBeanLinster listener) {
        this.listener = listener;
    }

    public void setDurationTime(int ms) {
        durationTime = ms;
    }

    public synchronized void start() {
        if (sender != null) {
            return;
        }
        sender = new Thread(this::run, "control-run");
        sender.setDaemon(true);
        sender.start();
    }

    public synchronized void stop() {
        Thread t = sender;
        sender = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** True while started. */
    public boolean isSendControl() {
        return sender != null;
    }

    private void run() {
        DroneLink link = new DroneLink(DeviceUtils.DEFAULT_HOST, null);
        try {
            while (sender == Thread.currentThread()) {
                try {
                    link.sendControl(listener.getBean().getSendByte().getBytes());
                } catch (IOException ignored) {
                    // the drone is out of reach: try again next time
                }
                Thread.sleep(durationTime);
            }
        } catch (InterruptedException ignored) {
        } finally {
            link.stop();
        }
    }
}

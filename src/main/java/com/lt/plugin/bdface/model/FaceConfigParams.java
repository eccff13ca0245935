/*
 * Settings shared by the detect and liveness calls; LivenessParams extends them.
 */
package com.lt.plugin.bdface.model;

public class FaceConfigParams {
    /** Seconds; under 5 means 15. */
    public int timeout;
    public boolean sound;
    /** A colour as Color.parseColor reads it, e.g. "#FF0000". */
    public String bgColor;
}

/*
 * Adds the actions; a list holding only unknown codes, such as [4,9], gives all six.
 */
package com.lt.plugin.bdface.model;

public class LivenessParams extends FaceConfigParams {
    /** Action codes: 0 blink, 1 open mouth, 2 head left, 3 head right, 5 head up, 6 head down. */
    public int[] motion;
    public boolean random;
}

/*
 * Stand-in for the ad service's SDK (see Ad): the no-fill error that every load reports.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}

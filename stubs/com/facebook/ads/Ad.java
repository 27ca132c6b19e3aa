/*
 * Stand-in for the ad service's SDK, which is not rebuilt: no network, and no ad ever loads.
 */
package com.facebook.ads;

public interface Ad {
}

/*
 * Stand-in for the ad network's request (legacy AdMob SDK, com.google.ads, not served): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}

/*
 * Stand-in for android.support.v4.content.WakefulBroadcastReceiver (support-v4 r13+, not in the served r7):
 * only what the app uses of it, a BroadcastReceiver base whose subclasses implement onReceive.
 * The app never calls startWakefulService/completeWakefulIntent, so they are not here.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}

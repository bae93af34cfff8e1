/*
 * Stand-in for Result of Google Play services (play-services-base): what a PendingResult
 * delivers. The code reads the status of the cast results only, which have it themselves.
 */
package com.google.android.gms.common.api;

public interface Result {
}

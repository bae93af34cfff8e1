/*
 * Stand-in for Api of Google Play services (play-services-base): a service (Wearable.API,
 * Cast.API) that a GoogleApiClient is built with. Only what the code uses.
 */
package com.google.android.gms.common.api;

/**
 * A service a client can be built with; O is the type of its options (Void if it has none).
 */
public final class Api<O> {
}

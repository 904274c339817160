/*
 * Stand-in for Google Play services' GoogleApiClient, which needs Play services on a device: a
 * plain handle that GameHelper gives to the Games calls.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}

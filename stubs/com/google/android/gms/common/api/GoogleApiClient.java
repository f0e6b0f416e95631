// SKELETON: to be replaced by the stand-in for Google Play services' GoogleApiClient.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}

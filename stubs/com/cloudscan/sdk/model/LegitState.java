// Stand-in for the cloud-scan SDK model (not served): whether an app is the genuine one it claims to be.
package com.cloudscan.sdk.model;

public enum LegitState {
    GOOD,
    /** Carries the label of a known app but is not that app's package. */
    FAKE
}

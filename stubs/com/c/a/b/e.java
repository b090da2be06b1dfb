// Stand-in for the virus engine (not served): its legit states are the SDK's LegitState.
package com.c.a.b;

import com.cloudscan.sdk.model.LegitState;

public final class e {
    public static final LegitState GOOD = LegitState.GOOD;
}

// Stand-in for the virus engine (not served): the cloud region (no cloud server here).
package com.c.a.b;

public enum g {
    INTL
}

// Stand-in for the Facebook Audience Network SDK (not served): loads nothing, reports no fill.
package com.facebook.ads;

public interface Ad {
}

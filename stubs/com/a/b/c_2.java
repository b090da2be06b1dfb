// Stand-in for the charging-protect library (not served): the app turns its protection off, so it shows nothing.
package com.a.b;

/** The library's lock class; the app synchronizes on it. */
public class c_2 {
}

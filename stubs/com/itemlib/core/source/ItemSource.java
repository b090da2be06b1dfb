// Stand-in for the item library (not served): only the type is used.
package com.itemlib.core.source;

public class ItemSource {
}

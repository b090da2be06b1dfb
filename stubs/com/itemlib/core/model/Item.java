// Stand-in for the item library (not served): only the type is used.
package com.itemlib.core.model;

public class Item {
}

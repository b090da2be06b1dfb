// Stand-in for the manager library (not served): only the type is used.
package com.managerlib.core.api;

public class Manager {
}

/*
 * Empty public class with no fields or methods.
 */
package com.landicorp.c;

public class StubMarkerA {
}

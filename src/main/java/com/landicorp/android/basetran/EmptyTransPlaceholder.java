/*
 * Declares an empty public class in this package, with no members.
 */
package com.landicorp.android.basetran;

public class EmptyTransPlaceholder {

}

/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.norlerio.net.api;

public class AccountApi {
}

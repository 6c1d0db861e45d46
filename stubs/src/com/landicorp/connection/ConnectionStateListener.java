/* Stand-in for the card-reader maker's library type com.landicorp.connection.ConnectionStateListener,
 * which cannot be had; the code only declares a field of this type. */
package com.landicorp.connection;

public interface ConnectionStateListener {
}

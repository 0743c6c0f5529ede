/*
 * Four plain state constants with no fields or behaviour of their own.
 */
package com.zalrano.paopaoshow.im.library;

public enum IMrequestState{
	STATE_CONNECTION,STATE_CONNECTIONING,STATE_NO_NETWORK,/**reading**/STATE_READING
}

/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.valneria.sip.exception;

public class KeystoreException extends RuntimeException {
	public KeystoreException (String message) {
		super(message);
	}
}

/*
 * Declares no fields or methods; the class body is empty.
 */
package com.valneria.sip;

public class SipConstants {
}

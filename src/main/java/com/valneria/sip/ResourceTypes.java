/*
 * Empty final class with no members.
 */
package com.valneria.sip;

public final class ResourceTypes {
}

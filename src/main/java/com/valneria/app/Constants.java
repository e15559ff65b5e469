/*
 * Declares an empty final class with no fields or methods.
 */
package com.valneria.app;

public final class Constants {
}

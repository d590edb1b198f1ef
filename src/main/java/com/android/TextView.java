/*
 * Declares an empty class with no fields or methods.
 */
package com.android;

public class TextView {
}

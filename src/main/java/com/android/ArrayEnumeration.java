/*
 * Adapts a String array to the Enumeration interface so FileConnect can hand out listing results;
 * index is the only state and only moves forward.
 */
package com.android;

import java.util.Enumeration;

/**
 * java.util.Enumeration over a string array, used by FileConnect.
 */
final class ArrayEnumeration implements Enumeration {
  final FileConnect connection;

  private final String[] items;
  int index;

  ArrayEnumeration(final FileConnect connection, final String[] items) {
    this.connection = connection;
    this.items = items;
  }

  public final boolean hasMoreElements() {
    // Call this before each nextElement: past the end, nextElement indexes beyond the array and
    // throws instead of returning a value.
    return index < items.length;
  }

  public final String nextElement() {
    return items[index++];
  }
}

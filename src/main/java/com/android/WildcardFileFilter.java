/*
 * Decides which directory entries a FileConnect listing keeps, from a wildcard pattern and a
 * hidden-files flag.
 */
package com.android;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for FileConnect; only the "*" pattern matches.
 */
final class WildcardFileFilter implements FilenameFilter {
  private final String pattern;
  private final boolean showHidden;
  final FileConnect connection;

  WildcardFileFilter(final FileConnect connection, final String pattern, final boolean showHidden) {
    this.connection = connection;
    this.pattern = pattern;
    this.showHidden = showHidden;
  }

  public final boolean accept(final File dir, final String name) {
    final File file = new File(dir, name);
    // "*" keeps visible files and keeps hidden ones only when showHidden is true; any other
    // pattern, even a literal file name, rejects every entry.
    return pattern.equals("*") ? (file.isHidden() ? showHidden : true) : false;
  }
}

/*
 * Wraps a resource stream in a buffered stream whose public methods are final and synchronized, so
 * one instance can be shared between threads. J2MEProxy.getStream returns these with a 32 KB
 * buffer.
 */
package com.android;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

final class BufferedResourceStream extends BufferedInputStream {
  public BufferedResourceStream(final InputStream in) {
    super(in);
  }

  public BufferedResourceStream(final InputStream in, final int size) {
    super(in, size);
  }

  public final synchronized int available() throws IOException {
    return super.available();
  }

  public final synchronized void close() throws IOException {
    super.close();
  }

  public final synchronized void mark(final int readlimit) {
    super.mark(readlimit);
  }

  public final synchronized int read() throws IOException {
    return super.read();
  }

  /**
   * Needs no synchronized of its own, because the inherited read(byte[]) delegates to the
   * synchronized three-argument read below.
   */
  public final int read(final byte[] buffer) throws IOException {
    return super.read(buffer);
  }

  public final synchronized int read(final byte[] buffer, final int offset, final int length)
        throws IOException {
    return super.read(buffer, offset, length);
  }

  public final synchronized void reset() throws IOException {
    super.reset();
  }

  public final synchronized long skip(final long n) throws IOException {
    return super.skip(n);
  }
}

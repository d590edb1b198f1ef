/*
 * Receives the captured picture bytes and stores them in a volatile field that
 * CameraProxy.getSnapshot polls.
 */
package com.android.media;

import android.hardware.Camera;

final class SnapshotCallback implements Camera.PictureCallback {

  volatile byte[] picture = null;
  final private CameraProxy owner;

  SnapshotCallback(final CameraProxy _owner) {
    owner = _owner;
  }

  @Override
  public final void onPictureTaken(byte[] data, Camera camera) {
    picture = data;
  }
}

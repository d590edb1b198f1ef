/*
 * Adapts the Android camera to the MIDP player lifecycle of MediaPlayer and to VideoControl. open
 * acquires the camera and reads its parameters, start and pause map to starting and stopping the
 * preview, and release frees the camera. The size getters read the parameters captured at open, so
 * they need a realized player.
 */
package com.android.media;

import android.hardware.Camera;

import com.android.J2MEProxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.control.VideoControl;

public class CameraProxy extends MediaPlayer implements VideoControl {

  private Camera camera;
  private Camera.Parameters parameters;


  @Override protected final void unload() {
    camera = null;
  }

  @Override protected final void release() {
    camera.release();
  }

  @Override protected final void prepare() {

  }

  @Override protected final void open() {
    camera = Camera.open();
    parameters = camera.getParameters();
  }

  @Override protected final void startPlayback() {
    camera.startPreview();
  }

  @Override protected final void pausePlayback() {
    camera.stopPreview();
  }

  /**
   * Only the exact string "VideoControl" matches; any other name, including a fully qualified one,
   * falls through to the superclass, which returns null.
   */
  public Control getControl(String controlType) {
    return controlType.equals("VideoControl") ? this : super.getControl(controlType);
  }

  public int getDisplayHeight() {
    return parameters.getPreviewSize().height;
  }

  public int getDisplayWidth() {
    return parameters.getPreviewSize().width;
  }

  public int getDisplayX() {
    return 0;
  }

  public int getDisplayY() {
    return 0;
  }

  /**
   * Passes only the JPEG callback to takePicture, then yields in a loop until that callback stores
   * the bytes in its volatile field, and returns those bytes.
   */
  public byte[] getSnapshot(String imageFormat) {
    SnapshotCallback picCallback = new SnapshotCallback(CameraProxy.this);
    camera.takePicture(null, null, picCallback);

    while ( picCallback.picture == null ) {
      Thread.yield();
    }

    return picCallback.picture;
  }

  public int getSourceHeight() {
    return parameters.getPictureSize().height;
  }

  public int getSourceWidth() {
    return parameters.getPictureSize().width;
  }

  /**
   * Only a Canvas component sends the preview to the canvas view's holder; null is returned in
   * every case.
   */
  public Object initDisplayMode (int mode, Object component) {
    try {
      if ( component instanceof Canvas ) {
        camera.setPreviewDisplay(J2MEProxy.canvasView.holder);
      }
    } catch (Exception e) {
    }
    return null;
  }

  public void setDisplayFullScreen(boolean fullScreen) {

  }

  public void setDisplayLocation(int x, int y) {

  }

  public void setDisplaySize(int width, int height) {

  }

  public void setVisible(boolean visible) {

  }
}

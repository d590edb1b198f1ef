/*
 * Plays J2ME sound data by writing it to an app-private file and giving that file's path to an
 * Android MediaPlayer. A file that already exists is reused without being written again. The
 * lifecycle hooks map onto the Android player: open sets the listeners and data source, prepare
 * runs a synchronous prepare, start and pause map directly, release resets, and unload frees the
 * native player. onCompletion carries out looping.
 */
package com.android.media;

import android.content.Context;
import android.util.Log;

import com.android.J2MEProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

public class SoundProxy extends MediaPlayer implements android.media.MediaPlayer.OnCompletionListener,
    android.media.MediaPlayer.OnPreparedListener {

  private String cacheFileName;
  private File cacheFile;

  private android.media.MediaPlayer mediaPlayer;

  public SoundProxy(InputStream inputStream, String _contentType) throws IOException, MediaException {
    byte[] sound = J2MEProxy.toByteArray(inputStream, 4096);
    int crc = J2MEProxy.calcCrc(sound);
    String type = null;

    // Content types must match exactly; the three MIDI spellings share ".midi", and any other type
    // throws before anything is cached.
    if ( _contentType.equals("audio/x-mid") || _contentType.equals("audio/x-midi") || _contentType.equals("audio/midi") )
      type = ".midi";
    else if ( _contentType.equals("audio/x-wav") )
      type = ".wav";
    else if ( _contentType.equals("audio/mpeg") )
      type = ".mp3";
    else if ( _contentType.equals("audio/ogg") )
      type = ".ogg";

    if ( type == null ) {
      throw new MediaException("Unknow mime type " + _contentType);
    }

    // The same bytes and type always give the same file name, so a second proxy for identical data
    // reuses the cached file.
    cacheFileName = crc + type;
    cacheFile = J2MEProxy.instance.getFileStreamPath(cacheFileName);

    if ( !cacheFile.exists() ) {
      cacheSoundFile(cacheFile, sound);
    }

    // Create the player
    mediaPlayer = new android.media.MediaPlayer();
    mediaPlayer.setVolume(1.0f, 1.0f);
  }

  /**
   * The file is cached under the bare name, so equal names in different folders share one file.
   */
  public SoundProxy(String name, String _contentType) throws IOException {
    // Keeps the name after the last '/', so "/a.mid" and "/sounds/a.mid" become "a.mid".
    cacheFileName = name.substring(name.lastIndexOf('/') + 1);
    cacheFile = J2MEProxy.instance.getFileStreamPath(cacheFileName);
    if ( !cacheFile.exists() ) {
      byte[] sound = J2MEProxy.toByteArray(name);
      cacheSoundFile(cacheFile, sound);
    }

    // Create the player
    mediaPlayer = new android.media.MediaPlayer();
    mediaPlayer.setVolume(1.0f, 1.0f);
  }

  private void cacheSoundFile(File cacheFile, byte[] sound) throws IOException {
    // An empty or missing sound leaves cacheFile null, so open later sets no data source.
    if ( sound == null || sound.length == 0 ) {
      Log.w("SoundProxy()", "Audio file is 0 length " + sound);
      this.cacheFile = null;
      return;
    }

    Log.i("SoundProxy.cacheSoundFile()", "Caching " + cacheFileName);

    // openFileOutput writes into the same private files folder that getFileStreamPath resolves, so
    // the file checked for existence is the one written here.
    FileOutputStream output = J2MEProxy.instance.openFileOutput(cacheFileName, Context.MODE_WORLD_READABLE);
    try {
      output.write(sound);
    } finally {
      output.close();
    }
    // Registers the file for deletion when the VM exits normally.
    cacheFile.deleteOnExit();
  }

  // Override from superclass

  @Override protected final void unload() {
    // Nulling the player makes the later hooks no-ops and makes getControl return null.
    if ( mediaPlayer != null ) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  // Resets the player to idle, so that open can set its source again.
  @Override protected final void release() {
    if ( mediaPlayer != null ) {
      mediaPlayer.reset();
    }
  }

  @Override protected final void prepare() {
    try {
      mediaPlayer.prepare();
    } catch (Exception e) {
    }
  }

  protected final void open() {
    try {
      if ( cacheFile != null ) {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        String path = cacheFile.getAbsolutePath();
        mediaPlayer.setDataSource(path);
      }
    } catch (Exception e) {
      // The state change fails, so the player is not realized without a source.
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
  @Override protected final void startPlayback() {
    if ( mediaPlayer != null ) {
      mediaPlayer.start();
    }
  }

  @Override protected final void pausePlayback() {
    if ( mediaPlayer != null ) {
      mediaPlayer.pause();
    }
  }

  public Control getControl(String controlType) {
    Control control = null;

    // Returns null once unload has dropped the player.
    if ( mediaPlayer == null ) {
    } else if ( controlType.endsWith("VolumeControl") ) {
      // endsWith matches both the short and the fully qualified name. Each call sends
      // VOLUME_CHANGED and builds a new VolumeProxy whose level starts at 100.
      notifyListeners(PlayerListener.VOLUME_CHANGED);
      control = new VolumeProxy(this);
    } else {
      control = super.getControl(controlType);
    }

    return control;
  }

  public void onCompletion(android.media.MediaPlayer mp) {
    notifyListeners(PlayerListener.END_OF_MEDIA);
    // A count of -1 repeats forever, and a count above 1 is decremented before restarting from 0.
    // Otherwise the player is released after the last pass and goes back to UNREALIZED, so that a
    // later start plays it again. END_OF_MEDIA is sent on every pass.
    if (loopCount > 1 || loopCount == -1) {
      // With loopCount 3, the first completion decrements it to 2 and restarts, the second
      // decrements it to 1 and restarts, and the third deallocates, giving three passes. The count
      // is not restored, so a later start plays only once.
      if (loopCount != -1)
        loopCount--;
      try {
        mp.seekTo(0);
        mp.start();
      } catch (Exception e) {
      }
    } else
      deallocate();
  }

  public void onPrepared(android.media.MediaPlayer mp) {
  }

  /**
   * Applies the same gain to both channels.
   */
  public void setVolume(float level) {
    mediaPlayer.setVolume(level, level);
  }

}

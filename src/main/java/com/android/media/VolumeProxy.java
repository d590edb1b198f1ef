package com.android.media;

import android.util.Log;

import javax.microedition.media.control.VolumeControl;

public class VolumeProxy implements VolumeControl {

  private boolean muted;
  private int level = 100;
  private SoundProxy sound;

  public VolumeProxy(SoundProxy _sound) {
    sound = _sound;
  }
  
  public int getLevel() {
    return level;
  }

  public boolean isMuted() {
    return muted;
  }

  public int setLevel(int _level) {

    // The level is clamped to 0..100, then stored, returned and passed on.
    if ( _level > 100 ) {
      _level = 100;
    } else if ( _level <= 0 ) {
      _level = 0;
    }

    level = _level;

    // The level maps linearly to gain on both channels; for example, 50 gives 0.5. While muted
    // the gain stays 0 until unmuting applies the level.
    float soundLevel = ((float)_level / 100);

    try {
      sound.setVolume(muted ? 0f : soundLevel);
    } catch (Exception e) {
    }

    return _level;
  }

  public void setMute(boolean state) {
    Log.v("VolumeProxy.setMute()", "state: " + state);
    muted = state;

    // Unmuting restores the last stored level.
    if ( !muted ) {
      float soundLevel = ((float)level / 100);
      sound.setVolume(soundLevel);

    } else {
      sound.setVolume(0f);
    }

  }

}

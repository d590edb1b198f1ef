/*
 * Base class that runs the MIDP Player state machine for its subclasses. The public lifecycle
 * calls all go through changeState, which runs the subclass hooks in the order each transition
 * needs and records the new state only after every hook has returned. Listeners are notified after
 * start, stop and close. Media time, duration, time base and controls are not supported here: they
 * return unknown, null or empty values, or throw.
 */
package com.android.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

public abstract class MediaPlayer implements Player {

  /**
   * Kept in registration order, so each event reaches listeners in that order with null event
   * data; a listener added twice gets every event twice.
   */
  private List listeners = new ArrayList();
  private int state = Player.UNREALIZED;

  protected String contentType;
  /**
   * Read by subclasses; the default of 1 plays once.
   */
  protected int loopCount = 1;

  //-- protected

  protected abstract void unload();

  protected final void notifyListeners(String event) {
    for ( Iterator i = listeners.iterator() ; i.hasNext() ; ) {
      ((PlayerListener)i.next()).playerUpdate(this, event, null);
    }
  }

  protected abstract void release();

  protected abstract void prepare();

  protected abstract void open();

  protected abstract void startPlayback();

  protected abstract void pausePlayback();

  //-- private

  private final void changeState(final int newState) throws MediaException {
    // Moves the player to newState, running the hooks that the transition
    // from the old state needs. A closed player cannot change state.

    final int oldState = state;

    // Staying in the same state runs no hooks, even when the player is CLOSED, so a second close
    // neither throws nor releases again.
    if ( newState == oldState )
      return;

    switch (oldState) {
      case Player.CLOSED:
        throw new MediaException("Player is closed");
    }

    // Moving up runs every step between the two states in order; for example, UNREALIZED to
    // STARTED calls open, then prepare, then startPlayback. Moving down pauses before releasing;
    // PREFETCHED to REALIZED opens again after the release, so that prefetch has a source.
    try {
      switch (newState) {
        case Player.CLOSED:
          // A playing player is stopped and a realized one released before it is dropped.
          if (oldState == Player.STARTED)
            pausePlayback();
          if (oldState != Player.UNREALIZED)
            release();
          unload();
          break;

        case Player.UNREALIZED:
          switch (oldState) {
            case Player.REALIZED:
              release();
              break;
            case Player.PREFETCHED:
              release();
              break;
            case Player.STARTED:
              pausePlayback();
              release();
              break;
          }
          break;

        case Player.REALIZED:
          switch (oldState) {
            case Player.UNREALIZED:
              open();
              break;
            case Player.PREFETCHED:
              release();
              open();
              break;
            case Player.STARTED:
              pausePlayback();
              release();
          }
          break;

        case Player.PREFETCHED:
          switch (oldState) {
            case Player.UNREALIZED:
              open();
              prepare();
              break;
            case Player.REALIZED:
              prepare();
              break;
            case Player.STARTED:
              pausePlayback();
          }
          break;

        case Player.STARTED:
          switch (oldState) {
            case Player.UNREALIZED:
              open();
              prepare();
              startPlayback();
              break;
            case Player.REALIZED:
              prepare();
              startPlayback();
              break;
            case Player.PREFETCHED:
              startPlayback();
              break;
          }
          break;
      }
    } catch (Exception e) {
      // Any hook exception is rethrown as a MediaException that keeps only the message, and the
      // player stays in its old state.
      throw new MediaException(e.getMessage());
    }
    // Reached only when every hook returned, so a failed transition leaves the state unchanged.
    state = newState;
  }

  //-- Public

  public void addPlayerListener(PlayerListener playerListener) {
    listeners.add(playerListener);
  }

  /**
   * Errors are printed, not thrown; because changeState returns early when the player is already
   * CLOSED, each further close still sends CLOSED to the listeners.
   */
  public final void close () {
    try {
      changeState(Player.CLOSED);
      notifyListeners(PlayerListener.CLOSED);
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  /**
   * A PREFETCHED player drops back to REALIZED, and any other state goes to UNREALIZED; for
   * example, a STARTED player is paused and then released. A closed player makes changeState
   * throw, and that exception is printed.
   */
  public final void deallocate() {
    try {
      if (state == Player.PREFETCHED)
        changeState(Player.REALIZED);
      else
        changeState(Player.UNREALIZED);
    } catch (MediaException e) {
      e.printStackTrace();
    }
  }

  public String getContentType() {
    return contentType;
  }

  public Control getControl(String controlType) {
    return null;
  }

  public Control[] getControls() {
    return new Control[0];
  }

  public long getDuration() {
    return Player.TIME_UNKNOWN;
  }

  public long getMediaTime() {
    return Player.TIME_UNKNOWN;
  }

  public int getState() {
    return state;
  }

  public TimeBase getTimeBase() {
    return null;
  }

  public final void prefetch() throws MediaException {
    changeState(Player.PREFETCHED);
  }

  public final void realize() throws MediaException {
    changeState(Player.REALIZED);
  }

  public void removePlayerListener(PlayerListener playerListener) {
    listeners.remove(playerListener);
  }

  /**
   * Zero is rejected, and every other value, negative ones included, is stored without a check.
   */
  public void setLoopCount(int count) {
    if (count == 0)
      throw new IllegalArgumentException("Cannot loop 0 times");
    else
      loopCount = count;
  }

  public long setMediaTime(long now) throws MediaException {
    throw new MediaException("Cannot set media time");
  }

  public void setTimeBase(TimeBase master) throws MediaException {
    throw new MediaException("Cannot set timebase");
  }

  /**
   * Listeners hear STARTED only if changeState did not throw, and they hear it again when the
   * player was already started.
   */
  public final void start() throws MediaException {
    changeState(Player.STARTED);
    notifyListeners(PlayerListener.STARTED);
  }

  /**
   * From STARTED this pauses; from UNREALIZED or REALIZED it opens or prepares the player to reach
   * PREFETCHED before STOPPED is sent.
   */
  public final void stop() throws MediaException {
    changeState(Player.PREFETCHED);
    notifyListeners(PlayerListener.STOPPED);
  }
}

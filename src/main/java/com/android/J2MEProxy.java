/*
 * Hosts a MIDP application inside an Android activity: onStart creates the MIDlet by reflection
 * from a string resource, and the lifecycle and focus callbacks forward pause and start calls to
 * it. Touch, key and trackball events become pointer and key calls on whichever lcdui Canvas is
 * current, with touch coordinates scaled from the on-screen view to the app's logical size. Static
 * fields such as instance, canvasView, packageName, appWidth and appHeight are shared with other
 * classes, so onStart must have set instance and packageName before getStream, getString,
 * getProperty or SQLHelper are used. Helpers load drawable resources as streams, read streams into
 * byte arrays, compute a CRC-32 and hand view work to the UI thread.
 */
package com.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.adview.AdViewInterface;
import com.dorvinor.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import net.youmi.android.appoffers.YoumiOffersManager;

public class J2MEProxy extends Activity implements AdViewInterface {

	public static CanvasView canvasView;

    /**
     * Logical screen size the MIDlet works in; set once from the first display metrics and kept
     * across rotations, unlike width and height.
     */
    public static int appWidth, appHeight;

    private static javax.microedition.midlet.MIDlet midlet;
    public static J2MEProxy instance;
    public static View currentView = null;
    /**
     * Device pixel size, refreshed on every updateScreenSize call.
     */
    public int width, height;
    public int orentation;
    public static String packageName;
    private String mainClassName;
    
    public static boolean appLandscape = false;
    public static boolean exit = false;

    /**
     * Rows of {Android key code, MIDP key code}; as declared the table has no rows, so mapKey
     * passes every key through unchanged and hasKeyMapping returns false.
     */
    private int[][] keyMap = new int [][] {
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created once here but only used by refreshWakeLock, which acquires and releases it right
		// away.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
		
		YoumiOffersManager.init(this, "", "");
	}


    /**
     * Linear scan returning the mapped code for the first matching row, or the input code when
     * none matches.
     */
    private int mapKey(int _key) {
    	int key = _key;
    	for(int i = 0; i < keyMap.length; i ++) {
    		if(keyMap[i][0] == key) {
    			key = keyMap[i][1];
    			break;
    		}
    	}
    	return key;
    }
    
    /**
     * The key handlers return this, so a key counts as consumed only when it has a row; otherwise
     * Android's default key handling also runs.
     */
    private boolean hasKeyMapping(int key) {
    	for(int i = 0; i < keyMap.length; i ++) {
    		if(keyMap[i][0] == key) {
    			return true;
    		}
    	}
    	return false;
    }
    
    long lastActivity = 0;
    int lastDragX = -1, lastDragY = -1;
    
    int lastTouchX = -1;
    int lastTouchY = -1;
    
    long lastTouchTime;
    int lastKeyCode;
    
    /**
     * Cached on-screen rectangle of canvasView, used to scale touches; updateScreenSize sets it to
     * null so the next touch measures it again.
     */
    private Rect viewBounds;

    /**
     * Selects the trackball mode: true gives one key click per few moves in the same direction,
     * false holds a direction key down until movement stops.
     */
    boolean trackballHeld = false;
   
    /**
     * MIDP direction key the trackball holds down, or 0 for none; also read and cleared by the
     * TrackballReleaseTask thread.
     */
    int trackDirection = 0;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int x = -1;
    	int y = -1;
    	
    	refreshWakeLock();
    	
    	// Touches are dropped while the current displayable is not a Canvas, but still reported as
    	// handled.
    	if(getDisplayCanvas() == null) {
    		return true;
    	}
    	if(viewBounds == null) {
	    	viewBounds = new Rect();
	    	canvasView.getGlobalVisibleRect(viewBounds);
    	}
        // Coordinates are made relative to the view; negative offsets, from touches left of or
        // above it, are clamped to 0.
        float offsetX = event.getX() - viewBounds.left;
        float offsetY = event.getY() - viewBounds.top;
        if(offsetX < 0)
        	offsetX = 0;
        if(offsetY < 0)
        	offsetY = 0;
    	// Scales by the view-to-app ratio, e.g. a 480-pixel-wide view and appWidth 240 turn an
    	// offset of 300 into 300 / 480 * 240 = 150.
    	x = (int)((offsetX) / (viewBounds.right - viewBounds.left) * appWidth); 
    	y = (int)((offsetY) / (viewBounds.bottom - viewBounds.top) * appHeight);
        
    	switch(event.getAction()) {
    	case MotionEvent.ACTION_UP:
        	lastDragX = -1;
        	lastDragY = -1;
        	getDisplayCanvas()._pointerReleased(x, y);
        	// Clearing the throttle time here and on press lets the first move after a press or
        	// release go through at once.
        	lastTouchTime = 0;
        	break;
    	case MotionEvent.ACTION_DOWN:
        	lastDragX = -1;
        	lastDragY = -1;
        	getDisplayCanvas()._pointerPressed(x, y);
        	lastTouchTime = 0;
    		break;
    	case MotionEvent.ACTION_MOVE:
    		// drag events are throttled to one per 50 ms
    		if(lastTouchTime + 50 < System.currentTimeMillis()) {
		    	getDisplayCanvas()._pointerDragged(x, y);
		    	lastDragX = x;
		    	lastDragY = y;
		    	lastTouchTime = System.currentTimeMillis();
    		}
         	break;
     	}
        return true;
    }

    long lastTrackballTime;
    /**
     * In held mode, counts consecutive moves in one direction until enough have arrived to send a
     * click.
     */
    int trackCount; 
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
    	super.onTrackballEvent(event);
    	int d = 0;
    	switch(event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		d = 0;
        	// In hold mode, a direction key still down is released before FIRE is pressed, so the
        	// two never overlap.
        	if(!trackballHeld && trackDirection != 0) {
            	getDisplayCanvas()._keyReleased(trackDirection, 0);
            	trackDirection = 0;
        	}    			
    		if(getDisplayCanvas() != null) {
    			getDisplayCanvas()._keyPressed(javax.microedition.lcdui.Canvas.FIRE, 0);
    		}
    		break;
    	case MotionEvent.ACTION_UP:
 	       d = 0;
        	if(!trackballHeld && trackDirection != 0) {
            	getDisplayCanvas()._keyReleased(trackDirection, 0);
            	trackDirection = 0;
        	}
    		if(getDisplayCanvas() != null) {
    			getDisplayCanvas()._keyReleased(javax.microedition.lcdui.Canvas.FIRE, 0);
    		}
 	       break;
     	case MotionEvent.ACTION_MOVE:
	       d = 0;
	       float x = event.getX();
	       float y = event.getY();
	       // Readings under 0.01 in magnitude count as no movement on that axis; when both axes
	       // end at 0, d stays 0 and no direction is chosen.
	       if(Math.abs(x) < 0.01f)
	    	   x = 0;
	       if(Math.abs(y) < 0.01f)
	    	   y = 0;
           // The dominant axis wins; equal magnitudes fall to the vertical branch.
           if(Math.abs(x) > Math.abs(y))
           { // Left or Right 
               if(x < 0) { // Left
                	d = javax.microedition.lcdui.Canvas.LEFT;
                } else if(x > 0) { // Right
                	d = javax.microedition.lcdui.Canvas.RIGHT;
                }
            } else { // Up or Down
                if(y < 0) { // Up
                	d = javax.microedition.lcdui.Canvas.UP;
               } else if(y > 0) { // Down
               	d = javax.microedition.lcdui.Canvas.DOWN;
               }
            }
           // Trace: four RIGHT moves from rest give trackCount 1, 2, 3, 4; at 4 a RIGHT press and
           // release are sent and the count resets. A move in another direction resets both count
           // and direction instead.
           if(trackballHeld) {
        	   if(d != 0) {
	        	   if(d != trackDirection && trackDirection != 0) {
	        		   trackCount = 0;
	        		   trackDirection = 0;
	        	   } else {
	        		   trackCount ++;
	        		   trackDirection = d;
	        	   }
        	   }
        	   if(getDisplayCanvas() != null && trackCount > 3) {
            	   if(d != 0) {
            		   getDisplayCanvas()._keyPressed(d, 0);
            		   getDisplayCanvas()._keyReleased(d, 50);
            	   }
            	   	trackCount = 0;
            	   	trackDirection = 0;
	           }
           } else {	
	           // Hold mode: each move refreshes lastTrackballTime, and a new direction releases
	           // the old key before pressing the new one; TrackballReleaseTask releases the key
	           // once moves stop.
	           if(d != 0) {
	        	   lastTrackballTime = System.currentTimeMillis();
	        	   if(trackDirection != d) {
		        	   if(trackDirection != 0) {
		            	   getDisplayCanvas()._keyReleased(trackDirection, 0);
		           }
		        	   getDisplayCanvas()._keyPressed(d, 0);
		        	   trackDirection = d;
	        	   }
	           }
           }
           break;
    	}
    	return true;
    }
    

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// While a key is held, repeated down events with the same code are swallowed, so the
    	// Canvas sees one press until onKeyUp clears lastKeyCode.
    	if (lastKeyCode == keyCode)
    		return true;
    	lastKeyCode = keyCode;
        if(getDisplayCanvas() != null) {
            getDisplayCanvas()._keyPressed(mapKey(keyCode), 0);
        }
        return hasKeyMapping(keyCode);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	lastKeyCode = 0;
    	refreshWakeLock();
        if(getDisplayCanvas() != null) {
            getDisplayCanvas()._keyReleased(mapKey(keyCode), 0);
        }
        return hasKeyMapping(keyCode);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    	if(getDisplayCanvas() != null)
    		getDisplayCanvas()._keyRepeated(mapKey(keyCode));
        return hasKeyMapping(keyCode);
    }

	protected PowerManager.WakeLock wakeLock;

    long lastWakeTime = 0;

	// pokes the wake lock at most once every 5 seconds to keep the screen on
	private  void refreshWakeLock() {
		try {
	    	// Acquiring and releasing the lock at once, with ON_AFTER_RELEASE set, only resets the
	    	// screen timeout; any exception from the lock is ignored so input handling carries on.
	    	if(lastWakeTime + 1000 * 5 < System.currentTimeMillis()) {
	    		lastWakeTime = System.currentTimeMillis();
	        	wakeLock.acquire();
	        	wakeLock.release();
	    	}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Static references are cleared, then the process is killed, ending any MIDlet threads
		// with it.
		midlet = null;
		instance = null;
		currentView = null;
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(midlet != null) {
			// Losing window focus pauses the MIDlet and hides the Canvas; regaining it starts the
			// MIDlet again and shows the Canvas.
			if(!hasFocus) {
				midlet._pauseApp();
				if(getDisplayCanvas() != null)
					getDisplayCanvas()._hideNotify();
			} else {
				try {
					midlet._startApp();
					if(getDisplayCanvas() != null)
						getDisplayCanvas()._showNotify();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(midlet != null)
			midlet._pauseApp();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(midlet != null)
				midlet._startApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setup runs only while no MIDlet exists, so later onStart calls just restart it; a failed
		// instantiation leaves midlet null and the whole block runs again next time.
		if(midlet == null) {
			// Must come first: getString, getStream and SQLHelper read instance and packageName.
			instance = this;
			packageName = this.getClass().getPackage().getName(); 
			System.out.println("packageName = " + packageName);
			// The MIDlet's fully qualified class name comes from the app_class string resource and
			// is loaded with a no-argument constructor.
			mainClassName = getString(R.string.app_class);
			System.out.println("className = " + mainClassName);
			Thread trackballThread = new Thread(new TrackballReleaseTask(this));
			trackballThread.setName("Trackball");
			trackballThread.start();
			canvasView = new CanvasView(this, false, false);
			// Sizes are fixed before the MIDlet is created, so its constructor can read appWidth
			// and appHeight.
			updateScreenSize();
			Log.i("J2MEProxy", "Starting MIDlet: " + mainClassName);
			Log.i("J2MEProxy", "Display size is: " + width + "" + height);
			Log.i("J2MEProxy", "App size is    : " + appWidth + "" + appHeight);
			try {
				midlet = (MIDlet)Class.forName(mainClassName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
		}
		// Runs on every onStart, including the first, right after creation; onResume and the focus
		// handler also call _startApp.
		try {
			if(midlet != null)		
				midlet._startApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    
    private Configuration config;
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config = newConfig;
		orentation = newConfig.orientation;
		updateScreenSize();
		Log.i("J2MEProxy", "app configuration changed!");
		Log.i("J2MEProxy", "size is: " + width + ", " + height);
		// canvasView gets the device size while appWidth and appHeight stay unchanged, so the
		// touch scaling in onTouchEvent still maps to the original logical size.
		if(canvasView != null)
			canvasView.resize(width, height);
	}
	public void drawDebugInfo(Canvas can) {
		Paint p = new Paint(0);
		p.setColor(0x00FF00FF);
		if(config != null)
			can.drawText("Orientation: " + config.orientation, 10, 10, p);
		else 
			can.drawText("Config is null", 10, 10, p);
	}
	
	public boolean updateScreenSize()  {
		// Boolean.valueOf yields true only for the text "true" in any case; anything else,
		// including a missing value, gives false.
		final boolean showAd = Boolean.valueOf(getString(R.string.showAdMobAd));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Only the first call, while appWidth or appHeight is still 0 or less, copies the display
		// size; later calls leave the logical size alone.
		if(appWidth <= 0 || appHeight <= 0) {
			appWidth = width;
			appHeight = height;
		}

		// Only ever set to true here, never back to false.
		if(appWidth > appHeight) {
			appLandscape = true;				
		}
		
		// Forces the touch handler to measure the view again after a size change.
		viewBounds = null;

		System.out.println("appwidth = " + appWidth + "appheight = " + appHeight);
		return showAd;
	}
	
	public int appWidth() {
		return appWidth;
	}
	public int appHeight() {
		return appHeight;
	}
	
	public static void repaint() {
		if(canvasView != null)
			canvasView.repaint();
	}
	
	public static byte[] toByteArray(String name) {
		return toByteArray(getStream(name), 0);
	}
	
	/**
	 * Reads the whole stream and always closes it. A bufferSize of 0 or less means 4096; exactly 1
	 * reads byte by byte; any other size reads in chunks of that size.
	 */
	public static byte[] toByteArray(InputStream in, int bufferSize) {
		byte [] ret = null;
		try {
		  ByteArrayOutputStream out = new ByteArrayOutputStream();
		  if (bufferSize <= 0)
			  bufferSize = 4096;
		  
		  if (bufferSize != 1) { 
			  byte[] buffer = new byte[bufferSize];
			  int count;
			  // The loop ends on the first read returning 0 or -1.
			  while ((count = in.read(buffer, 0, buffer.length)) > 0) 
				  out.write(buffer, 0, count);
		  }
		  else 
		  {
			  int c = in.read();
			  while (c != -1)
			  {
				  out.write(c);
				  c = in.read();
			  }
				 
		  }
			  
		  ret = out.toByteArray();
		  out.close();
		} catch (Exception e) {
			// Any failure, including a null stream from getStream for a missing resource, gives
			// null.
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {		}
		}
		return ret;
	}
	
	public static void gc() {

	}
	
	/**
	 * Resolves MIDP system properties: the locale as language-country (e.g. "en-US"), the platform
	 * as "Android", then a string resource named "property." plus the name, then Java system
	 * properties; null if none has it.
	 */
	public static String getProperty(String property) {
		String ret = null;
		if(property.equals("microedition.locale")) {
			Locale loc =  Locale.getDefault();
			ret = loc.getLanguage() + "-" + loc.getCountry();
		}
		
		if(property.equals("microedition.platform"))
			ret = "Android";
		if(ret == null)
			ret = getString("property." + property);
		if(ret == null)
			ret = System.getProperty(property);
		Log.v("System.getProperty()", property + ": " + ret);
		return ret;
	}
	
	public static InputStream getStream(String name) {
		if (name == null) return null;
		// Only the last path segment without its extension is used, so "/img/hero.png" becomes
		// "hero" (p1 = 5, p2 = 9), and files differing only in extension or folder share one
		// resource.
		if(!name.startsWith("/"))
			name ="/" + name;
		Resources r = instance.getResources();
		int p1 = name.lastIndexOf("/") + 1;
		int p2 = name.lastIndexOf(".");
		if (p2 < 0) 
			p2 = name.length();
		String res = name.substring(p1, p2);
        // Resources are looked up as drawables in packageName; getIdentifier returns 0 when none
        // exists.
        int id = r.getIdentifier(res, "drawable", packageName);
        if (id == 0) {
        	Log.w("Class.getResourceAsStream()", "[" + name + "] does not exist!");
        	return null; 
        }
        Log.v("Class.getResourceAsStream()", "[" + name + "] " + res);
        return new BufferedResourceStream(r.openRawResource(id), 32768);
	}
	
	
	
	public static String getString(String name) {
		// Android resource names cannot hold '-', so dashes in the requested name are mapped to
		// underscores; null when no string resource matches.
		name = name.replace('-', '_');
		Resources r = instance.getResources();
		int id = r.getIdentifier(name, "string", packageName);
		if (id == 0)
			return null;
		return r.getString(id);
	}

	// CRC-32, computed one byte at a time
	public static int calcCrc(byte[] data) {
		  // Reflected CRC-32 with an all-ones start value and a final inversion, with eight shift
		  // steps per byte in place of a lookup table; an empty array gives 0.
		  int crc = 0xFFFFFFFF; 

		  for (int i=0; i < data.length; i++)
		  { 
		    int c = (data[i] ^ crc) & 0xFF;
		   for (int j=0; j < 8 ; j++)
			 if((c & 0x00000001) == 1)
			  c = (c >>> 1) ^ 0xEDB88320;
			 else
			  c = (c >>> 1);
		    crc = (crc >>> 8) ^ c;
		  } 
		  return ~crc;
	}
	
	public static boolean hasRepainted() {
		// Needs canvasView, which onStart creates.
		return canvasView.hasRepainted();
	}

	public   javax.microedition.lcdui.Canvas getDisplayCanvas() {
		// The current displayable is returned only when it is an lcdui Canvas, otherwise null;
		// most input handlers check for null before calling it.
		Display display = Display.getDisplay(midlet);

		Displayable displayable = display.getCurrent();
		if(displayable != null && displayable instanceof javax.microedition.lcdui.Canvas) {
			return (javax.microedition.lcdui.Canvas) displayable;
		}
		return null;
	}

	public void setView(View view) {
		// Posts to the UI thread and returns before the view is shown.
		runOnUiThread(new ContentViewTask(this, view));
	}
	
	/**
	 * Blocks the caller, yielding, until InflateViewTask marks itself done. Called on the UI
	 * thread, runOnUiThread runs the task at once, so the loop ends right away.
	 */
	public View createView(int id) {
		InflateViewTask task = new InflateViewTask(this, id);
		runOnUiThread(task);
		while (!task.done) {
			Thread.yield();
		}
		// null when inflation threw.
		return task.view;
	}

	@Override
	public void onClickAd() {
	}
 
	@Override
	public void onDisplayAd() {
	}
	
};

package com.android;

/**
 * Subclasses supply the lifecycle methods; outside callers use the final underscore wrappers,
 * which subclasses cannot override.
 */
public abstract class AndroidMidlet {
    protected abstract void startApp();
    protected abstract void pauseApp();
    protected abstract void destroyApp(boolean unconditional);

    // public entry points that forward to the protected lifecycle methods

    public final void _startApp() {
        this.startApp();
    }

    public final void _destroyApp(boolean unconditional) {
        this.destroyApp(unconditional);
    }

    public final void _pauseApp() {
        this.pauseApp();
    }
}

/*
 * Timer task that bumps the help screen's frameCount and asks it to repaint on every tick.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class AboutAndHelpTicker
extends TimerTask
{
	final AboutAndHelp help;
	
	AboutAndHelpTicker(AboutAndHelp help)
	{
		this.help=help;
	}
	
	AboutAndHelpTicker(AboutAndHelp help, byte unused)
	{
		this(help);
	}
	
	public final void run()
       {
		// Increments first, then wraps, so 99999 becomes 0.
		this.help.frameCount=(++this.help.frameCount%100000);
         this.help.repaint();
       }
}

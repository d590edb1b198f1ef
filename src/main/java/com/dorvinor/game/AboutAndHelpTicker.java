package com.dorvinor.game;

import java.util.TimerTask;

final class AboutAndHelpTicker
extends TimerTask
{
	final AboutAndHelp help;
	
	AboutAndHelpTicker(AboutAndHelp help2)
	{
		this.help=help2;
	}
	
	AboutAndHelpTicker(AboutAndHelp help2, byte unused)
	{
		this(help2);
	}
	
	public final void run()
       {
		this.help.frameCount=(++this.help.frameCount%100000);
         this.help.repaint();
       }
}

package com.ama.dotama.bootstrap;

import javax.microedition.midlet.MIDlet;

import unnamed.Ticker;

/**
 * The MIDlet that starts the engine once and ends it through Ticker.shutdown.
 */
public class AEEMidlet extends MIDlet
{
	public static AEEMidlet instance;
	public static String infoText;

	protected void startApp()
	{
		// startApp runs again after pauseApp; the engine is created only once.
		if (instance != null)
			return;
		instance = this;
		String version = getAppProperty("MIDlet-Version");
		infoText = version == null ? "" : version;
		Ticker.initialize();
	}

	/**
	 * Ticker's hideNotify and showNotify pause and resume the engine.
	 */
	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		Ticker.shutdown();
		notifyDestroyed();
	}
}

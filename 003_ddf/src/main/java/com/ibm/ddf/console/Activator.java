package com.ibm.ddf.console;

import com.ibm.ddf.preferences.PreferencesManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The console bundle's plug-in. Its bundle is named com.ibm.ddf, the qualifier under which the
 * controller reads the preferences that the pages store here.
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ibm.ddf";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		// Its listener hands every change of the connection preferences to the controller.
		PreferencesManager.getInstance();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault()
	{
		return plugin;
	}
}

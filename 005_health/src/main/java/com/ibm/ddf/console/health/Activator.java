package com.ibm.ddf.console.health;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the health views, read from the console bundle (com.ibm.ddf).
 */
public class Activator
{
	/**
	 * Never null: an image that can't be found is the missing-image square.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(com.ibm.ddf.console.Activator.PLUGIN_ID, path);
		return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}

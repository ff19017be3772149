/*
 * Runs the console's workbench on a new SWT display until the workbench closes, with the Health
 * perspective in its first window, and turns a workbench restart into an application restart.
 */
package com.ibm.ddf.console;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The console application (com.ibm.ddf.application): runs the workbench, which opens the Health
 * perspective.
 */
public class Application implements IApplication
{
	@Override
	public Object start(IApplicationContext context) throws Exception
	{
		Display display = PlatformUI.createDisplay();
		try
		{
			int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor()
			{
				@Override
				public String getInitialWindowPerspectiveId()
				{
					return "com.ibm.ddf.console.health.perspective";
				}
			});
			// Any workbench return code other than RETURN_RESTART ends the application with
			// EXIT_OK.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		}
		finally
		{
			// In finally, so the display is disposed even when the workbench throws.
			display.dispose();
		}
	}

	@Override
	public void stop()
	{
		// Lets stop() be called before the workbench runs or after it has closed.
		if (PlatformUI.isWorkbenchRunning())
		{
			PlatformUI.getWorkbench().close();
		}
	}
}

package com.ibm.ddf.console.health.common;

import com.ibm.ddf.console.health.HealthTestsStatusView;
import com.ibm.ddf.console.health.commandstates.AbortHealthTestsCommandState;
import com.ibm.ddf.console.health.commandstates.StartHealthTestsCommandState;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Utility class for UI related tasks.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class UIUtils {

    /**
     * Updates the start and abort tests menu items according to their enablement state saved in the {@link ActionsEnableState} class.
     */
    public static void setHealthMenuItemsState() {
        // Any SWTException is dropped here. The menu then keeps its previous enablement.
        try {
            // syncExec runs the refresh on the UI thread and blocks the caller until it finishes.
            // This lets background threads call it after setting ActionsEnableState.
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    ISourceProviderService sourceProviderService = (ISourceProviderService) PlatformUI.getWorkbench().getService(
                            ISourceProviderService.class);
                    StartHealthTestsCommandState startStateService = (StartHealthTestsCommandState) sourceProviderService
                            .getSourceProvider((StartHealthTestsCommandState.VARIABLE));
                    // Each provider re-reads its flag through getSelectedItemEnableState. Run and
                    // abort are refreshed together so the two menu items never disagree for long.
                    startStateService.updateSelectedItemEnableState();
                    AbortHealthTestsCommandState abortStateService = (AbortHealthTestsCommandState) sourceProviderService
                            .getSourceProvider((AbortHealthTestsCommandState.VARIABLE));
                    abortStateService.updateSelectedItemEnableState();
                }
            });
        } catch (SWTException swe) {
        }
    }

    /**
     * Selects the problems tab of the Health tests status view in the active workbench page.
     */
    public static void selectProblemResolutionStatusTab() {
        // Must run on the UI thread while a workbench window is active.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView returns only a view already open in this page and does not open one. The cast
        // ties this id to HealthTestsStatusView.
        HealthTestsStatusView testsStatusView = (HealthTestsStatusView) activePage
                .findView("com.ibm.ddf.console.health.statusview"); //$NON-NLS-1$
        if (testsStatusView != null) {
            testsStatusView.selectProblemsTab();
        }
    }

    /**
     * Gives a tab added after the folder was shown the folder's client area: GTK sizes the new page
     * only when the event loop runs again, so until then its control stays one pixel wide.
     */
    public static void sizeNewTab(TabItem tab) {
        final TabFolder tabFolder = tab.getParent();
        final Control control = tab.getControl();
        tabFolder.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!control.isDisposed()) {
                    control.setBounds(tabFolder.getClientArea());
                }
            }
        });
    }
}

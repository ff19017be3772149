/*
 * Shows the health tests as a table with a status icon, the test name and a hand-made checkbox per
 * row, plus Run and Abort toolbar actions that fire the health start and abort commands. Checking
 * a box stores the test in checkedTests, keyed by id. Selecting a row pushes the test into the
 * problems, details and status views when they are open. Callers drive a run in order:
 * beforeStartExecuteTests, then beforeExecuteTest for each test, then afterFinishExecuteTests.
 * currentExecutedTestID is the shared state that picks the wait icon and whether Run and Abort are
 * enabled.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.health.common.ActionsEnableState;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthTestsView extends ViewPart {
	public static final String ID = "com.ibm.ddf.console.health.testsview"; 					

	/**
	 * These images are created when the view is built and disposed in dispose(); the two 16-pixel
	 * ones back the toolbar icons and the 50-pixel ones are status icons.
	 */
	private final Image START_IMAGE_BMP = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/play_16.png").createImage();
	private final Image ABORT_IMAGE_BMP = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/stopped_16.png").createImage();

	private final Image PASS_IMAGE_GIF = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/pass2_50.png").createImage();
	private final Image ALERT_IMAGE_GIF = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/alert_50.png").createImage();
	private final Image UNKNOWN_IMAGE_GIF = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/noInfo_white_50.png").createImage();
	private final Image WAIT_IMAGE_GIF = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/wait_50.png").createImage();
	private final Image ABORT_IMAGE_GIF = com.ibm.ddf.console.health.Activator.getImageDescriptor("icons/stopped_50.png").createImage();

	private TableViewer viewer;

    private Action actionRun;
	private Action actionAbort;

	/**
	 * Set by the selection listener, and reset to null when the selection is not a HealthTest; the
	 * update helpers read it.
	 */
	private HealthTest selectedTest = null;
	private HealthLogger logger;
	private IDDFController controller;

	/**
	 * Keyed by test id, so two tests with the same id share one entry; the run callbacks look up
	 * the running test here.
	 */
	private Map<String, HealthTest> checkedTests;
	/**
	 * Null whenever no test is running; the status column and the Run enable checks test it.
	 */
	private String currentExecutedTestID;
	
	public HealthTestsView() {
		logger = HealthLogger.getInstance();
		checkedTests = new HashMap<String, HealthTest>();
		currentExecutedTestID = null;
	}
	
	/**
	 * Supplies the table rows from a HealthTestList, which must be the input passed to setInput.
	 */
	class ViewContentProvider implements IStructuredContentProvider { 
		private HealthTestList list;

		public ViewContentProvider() { this.list = new HealthTestList(); }
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Replaces the held list with the new input, so getElements always reflects the latest
			// setInput call.
			list = (HealthTestList)newInput;
    	}
		
   		public void dispose() {}
		
   		public Object[] getElements(Object parent) { return list.toArray(); }
	}

	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION); 
		
		// Columns must exist before setInput so the label providers are in place when rows are
		// built.
		createColumns();

		/* get the content for the viewer, setInput will call
		 * getElements in the contentProvider
		 */
		
		viewer.setContentProvider(new ViewContentProvider());
		// If the controller or its list fails, the error is only logged and the table stays empty,
		// so no checkboxes are created below.
		try {
			controller = ControllerManager.getController();
			HealthTestList list = new HealthTestList();
			list.addAll(controller.getHealthTestList());
			viewer.setInput(list);
		} catch (Exception e) {
			logger.throwing(e);
		}

		// Make our own checkboxes to allow disabling them!
		createTableCheckboxes();
		
		viewer.getTable().setHeaderVisible(true);
		
		/*
		 * create all actions and add a toolbar action to this view
		 */
		createActionItems();
		setToolBar();

		// Reacts to row selection by publishing the test as the selected problem and refreshing
		// the companion views.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				
				// update selected test object
				if (selection.getFirstElement() instanceof HealthTest) {
					selectedTest = (HealthTest)selection.getFirstElement();
				} else {
					selectedTest = null;
					return;
				}
				
				/*
				 * update problem resolution for single problem resolution
				 */
				ProblemDescriptor problemDesc = new ProblemDescriptor(selectedTest.getId(), selectedTest.getName(), selectedTest.getName());
				// The descriptor takes the test id and passes the test name twice.
				ProblemsFactory.getInstance().getSelectedProblem().setProblem(problemDesc);
				
				/*
				 * update the details view
				 */  
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// findView returns null for a view that is not open, which is why each update
				// helper checks for null.
				HealthTestsProblemsView testsProblemsView =
						(HealthTestsProblemsView)activePage.findView("com.ibm.ddf.console.health.problemsview");
				HealthTestsDetailsView testsDetailsView =
						(HealthTestsDetailsView)activePage.findView("com.ibm.ddf.console.health.detailsview");
				HealthTestsStatusView testsResultsView =
						(HealthTestsStatusView)activePage.findView("com.ibm.ddf.console.health.statusview");
				updateTestsDetailsView(testsProblemsView, testsDetailsView);
				updateTestsResultsView(testsResultsView);

				// when selecting single problem, remove multiple problem actions enables
				if (testsProblemsView != null) {
					testsProblemsView.disableAllActions();
				}
				// While a test runs, Run is left disabled; otherwise it follows whether any box is
				// checked.
				if (currentExecutedTestID == null) {
					setActionRunEnable(checkedTests.size() > 0);
				}
		    }
		});
		
		// On activation, while no test is running, Run is enabled whenever any test is checked.
		parent.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (currentExecutedTestID == null) {
					setActionRunEnable(checkedTests.size() > 0);
				}

				// remove problem actions enables
				IWorkbenchPage activePage = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				HealthTestsProblemsView testsProblemsView = (HealthTestsProblemsView) activePage
						.findView("com.ibm.ddf.console.health.problemsview");
				if (testsProblemsView != null) {
					testsProblemsView.disableAllActions();
				}
			}
		});
	}
	
	/**
	 * create table columns: [ ] status text
	 */
	private void createColumns() {
		// col is actually not for the checkbox but to align the status icon
		TableViewerColumn col = createTableViewerColumn("", 20, SWT.LEFT);
		// Empty spacer column that only keeps the status icon clear of the left edge.
		col.setLabelProvider(new ColumnLabelProvider() {
		    @Override
		    public String getText(Object element) {
		    	return null;
		    }

		    @Override
		    public Image getImage(Object element) {
		    	return null;
		    }
		});
		
		// Left blank because createTableCheckboxes places each row's checkbox button over this
		// column (index 1).
		col = createTableViewerColumn("", 40, SWT.NULL);
		col.setLabelProvider(new ColumnLabelProvider() {
		    @Override
		    public String getText(Object element) {
		    	return null;
		    }

		    @Override
		    public Image getImage(Object element) {
		    	return null;
		    }
		});
		
		col = createTableViewerColumn(Messages.STATUS, 50, SWT.LEFT);
		col.setLabelProvider(new ColumnLabelProvider() {
		    @Override
		    public String getText(Object element) {
		    	return null;
		    }

		    @Override
		    public Image getImage(Object element) {
		 	    HealthTest test = (HealthTest)element;
			    
		 	    // The running test always shows the wait icon, whatever its stored status. An
		 	    // UNKNOWN test gets an icon only when its id is not empty; any other case shows no
		 	    // icon.
		 	    if (currentExecutedTestID != null && test.getId().equals(currentExecutedTestID)) {
		 	    	return WAIT_IMAGE_GIF;
		 	    } else if (test.getStatus() == HealthTest.HEALTH_STATUS.PASS) {
		    		return PASS_IMAGE_GIF;
		    	} else if (test.getStatus() == HealthTest.HEALTH_STATUS.ABORT) {
		    		return ABORT_IMAGE_GIF;
		    	} else if (test.getStatus() == HealthTest.HEALTH_STATUS.ALERT) {
		    		return ALERT_IMAGE_GIF;
		    	} else if (test.getStatus() == HealthTest.HEALTH_STATUS.UNKNOWN && test.getId().length() > 0) {
		    		return UNKNOWN_IMAGE_GIF;
		    	} else {
		    		return null;
		    	}
		    }
		});
		
		col = createTableViewerColumn(Messages.TEST_NAME, 200, SWT.LEFT);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
		    public String getText(Object element) {
				HealthTest test = (HealthTest)element;
				return test.getName();
			}
		});
	}

	/**
	 * general column creation code
	 */
	private TableViewerColumn createTableViewerColumn(String title, int width, int alignment) {
		// Every column is resizable and movable; only title, width and alignment vary.
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		column.setMoveable(true);
		column.setAlignment(alignment);
		
		return viewerColumn;
	}

	/**
	 * create table checkboxes and register their events
	 */
	private void createTableCheckboxes() {
		// Make our own checkboxes to allow disabling them!
		final TableItem[] tableItems = viewer.getTable().getItems();
		// Runs once, over the rows present right after setInput, so each of those rows gets
		// exactly one button.
		for (int i = 0; i < tableItems.length; i++) {
			final TableItem tableItem = tableItems[i];
			TableEditor editor = new TableEditor(viewer.getTable());
			final Button checkButton = new Button(viewer.getTable(), SWT.CHECK);
			
			checkButton.pack();
			checkButton.setToolTipText(Messages.SELECT_TEST);
		
			checkButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
	                HealthTest test = (HealthTest)tableItem.getData();
	                // The button's own state decides add or remove, keeping the map in step with
	                // what the user sees.
	                if (checkButton.getSelection()) {
	                	checkedTests.put(test.getId(), test);
	                } else {
	                	checkedTests.remove(test.getId());
	                }
					
					// when selecting multiple tests, enables the run action
					setActionRunEnable(checkedTests.size() > 0);
					
					// select this table item (this will trigger the table selection change)
					viewer.setSelection(new StructuredSelection(tableItem.getData()));
					
					// notify the table's selection listeners for this item
					Event e1 = new Event();
					e1.item = tableItem;
					e1.widget = viewer.getTable();
					e1.type = SWT.Selection;
					viewer.getTable().notifyListeners(SWT.Selection, e1);
				}
			});
			// Read after pack() so the editor is at least as wide as the button's natural size.
			editor.minimumWidth = checkButton.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(checkButton, tableItem, 1);
			// The editor is stored on the row under "checkbox"; enableTableCheckboxes and
			// getCheckedTests find the button through this key.
			tableItem.setData("checkbox", editor);
		}
	}

	private void updateTestsDetailsView(HealthTestsProblemsView testsProblemsView, HealthTestsDetailsView testsDetailsView) {
		if (testsProblemsView != null) {
			testsProblemsView.updateView(selectedTest, isSelectedTestRunning());
		}
		if (testsDetailsView != null) {
			testsDetailsView.updateView(selectedTest, isSelectedTestRunning());
		}
	}

	private void updateTestsResultsView(HealthTestsStatusView testsResultsView) {
		if (testsResultsView == null) {
			return;
		}
		testsResultsView.updateTestResults(selectedTest, isSelectedTestRunning());
		testsResultsView.updateStepTableView(ProblemsFactory.getInstance());
	}

	/**
	 * True only when a test is selected and its id equals the running test's id.
	 */
	private boolean isSelectedTestRunning() {
		if (selectedTest == null || currentExecutedTestID == null
				|| !(selectedTest.getId().equals(currentExecutedTestID))) {
			return false;
		} else {
			return true;
		}
	}
	
	private void enableTableCheckboxes(final boolean enable) {
		try {
			// syncExec runs the change on the UI thread and blocks until done, so this may be
			// called from a non-UI thread.
			Display.getDefault().syncExec(new Runnable() {
                public void run() {
                	final TableItem[] tableItems = viewer.getTable().getItems();
        			for (final TableItem tableItem : tableItems) {
        				TableEditor editor = (TableEditor)tableItem.getData("checkbox");
        				editor.getEditor().setEnabled(enable);
        			}
                }
			});
		} catch (SWTException e) {
			logger.throwing(e);
		}
	}
	
	private void setToolBar() {
	    // Only the local toolbar manager is public through the ViewSite 
	    IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
	    // Both actions must already exist, so createActionItems has to run first.
	    manager.add(actionRun);
	    manager.add(actionAbort);
	}

	private void createActionItems() {
		actionRun = new Action() {
            // Runs through the handler service, so the enabled check and the test run itself
            // belong to the start command's handler.
            public void run() { // execute the health start command
				IHandlerService handlerService = (IHandlerService) PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand("com.ibm.ddf.console.health.start",
							null);
				} catch (Exception e) {
					logger.throwing(e);
				}
            }
        };
        actionRun.setText(Messages.RUN);
        actionRun.setToolTipText(Messages.RUN_SELECTED_TESTS);

		// The descriptor copies pixels from the already-created image, so the toolbar gets its own
		// image built from the same data.
		ImageDescriptor id = new ImageDescriptor() {
			public ImageData getImageData() {
				return START_IMAGE_BMP.getImageData();
			}
		};
		
		actionRun.setImageDescriptor(id);
		// Called after actionRun is assigned, since setActionRunEnable dereferences it; both
		// actions start disabled.
		setActionRunEnable(false);
        
		actionAbort = new Action() {
            public void run() { // execute the health abort command
				IHandlerService handlerService = (IHandlerService) PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand("com.ibm.ddf.console.health.abort",
							null);
				} catch (Exception e) {
					logger.throwing(e);
				}
            }
        };
        actionAbort.setText(Messages.ABORT);
        actionAbort.setToolTipText(Messages.ABORT_HEALTH_TESTS);

		id = new ImageDescriptor() {
			public ImageData getImageData() {
				return ABORT_IMAGE_BMP.getImageData();
			}
		};
		
		actionAbort.setImageDescriptor(id);
		setActionAbortEnable(false);
	}

	private void updateTest(final HealthTest test) {
		try {
			// asyncExec queues the refresh and returns at once; the label providers read
			// currentExecutedTestID when it runs, not when it was queued.
			Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	if (!viewer.getTable().isDisposed()) {
                		// A null property list makes the viewer refresh every label of that row.
                		viewer.update(test, null);
                	}
                }
			});
		} catch (SWTException e) {
			logger.throwing(e);
		}
	}

	public void disableAllActions() {
		try {
			// Disables both actions on the UI thread and waits for it.
			Display.getDefault().syncExec(new Runnable() {
                public void run() {
                	setActionRunEnable(false);
                	setActionAbortEnable(false);
                }
			});
		} catch (SWTException e) {
			logger.throwing(e);
		}
	}

	private void setActionRunEnable(boolean enable) {
		actionRun.setEnabled(enable);
		// The action, the shared enable flags and the menu items are always updated together, so
		// they cannot drift apart.
		ActionsEnableState.setRunTestsEnabled(enable);
		UIUtils.setHealthMenuItemsState();
	}

	private void setActionAbortEnable(boolean enable) {
		actionAbort.setEnabled(enable);
		ActionsEnableState.setAbortTestsEnabled(enable);
		UIUtils.setHealthMenuItemsState();
	}
	
	public String getCurrentExecutedTestID() {
		return currentExecutedTestID;
	}

	public boolean isActionRunEnabled() {
		return actionRun.isEnabled();
	}

	public boolean isActionAbortEnabled() {
		return actionAbort.isEnabled();
	}

	/**
	 * Reads the button states row by row, so the result follows table order rather than map order.
	 */
	public List<HealthTest> getCheckedTests() {
		List<HealthTest> testList = new ArrayList<HealthTest>();
		
		final TableItem[] tableItems = viewer.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++) {
			final TableItem tableItem = tableItems[i];
			TableEditor editor = (TableEditor)tableItem.getData("checkbox");
			if (((Button)editor.getEditor()).getSelection()) {
				testList.add((HealthTest)tableItem.getData());
			}
		}
		
		return testList;
	}

	/**
	 * called when the health commands to start execute selected tests
	 */
	public void beforeStartExecuteTests() {
		// Clearing the id first makes the first beforeExecuteTest call skip its previous-test
		// refresh.
		currentExecutedTestID = null;
		enableTableCheckboxes(false);
		setActionRunEnable(false);
	}
	
	/**
	 * called when the health commands special test to be executed
	 * @param testID
	 */
	public void beforeExecuteTest(final String testID,
			final HealthTestsProblemsView testsProblemsView,
			final HealthTestsDetailsView testsDetailsView,
			final HealthTestsStatusView testsResultsView) {
		// The previous test is fetched before the id changes; the id is then switched before its
		// refresh is queued, so when that refresh runs the row shows its result rather than the
		// wait icon.
		if (currentExecutedTestID != null) {
			HealthTest lastFinishedTest = checkedTests.get(currentExecutedTestID);
			currentExecutedTestID = testID;
			updateTest(lastFinishedTest);
		}
		currentExecutedTestID = testID;

		// Only checked tests are found here; an id not in checkedTests gives null.
		HealthTest currentExecutedTest = checkedTests.get(currentExecutedTestID);

		updateTest(currentExecutedTest);
		setActionAbortEnable(true);
		
		updateTestsDetailsView(testsProblemsView, testsDetailsView);
		updateTestsResultsView(testsResultsView);
	}

	/**
	 * called when the health last test status returned
	 */
	public void afterFinishExecuteTests(final HealthTestsProblemsView testsProblemsView,
			final HealthTestsDetailsView testsDetailsView,
			final HealthTestsStatusView testsResultsView) {
		// Fetched before clearing the id, and the id is cleared before the refresh is queued, so
		// the last row shows its result icon.
		HealthTest currentExecutedTest = checkedTests.get(currentExecutedTestID);
		currentExecutedTestID = null;
		
		updateTest(currentExecutedTest);
		// Run is re-enabled regardless of how many boxes are checked.
		setActionRunEnable(true);
		setActionAbortEnable(false);
		
		enableTableCheckboxes(true);

		updateTestsDetailsView(testsProblemsView, testsDetailsView);
		updateTestsResultsView(testsResultsView);
	}
	
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Releases the images this view created in its field initialisers before the superclass
		// disposes the part.
		START_IMAGE_BMP.dispose();
		ABORT_IMAGE_BMP.dispose();
		PASS_IMAGE_GIF.dispose();
		ALERT_IMAGE_GIF.dispose();
		UNKNOWN_IMAGE_GIF.dispose();
		WAIT_IMAGE_GIF.dispose();
		ABORT_IMAGE_GIF.dispose();
		super.dispose();
	}
}

/*
 * Shows the controller's problem list as a two-level tree of categories and their problems, and
 * drives four resolution actions from it: start, abort, pause and resume. createPartControl builds
 * the viewer, loads its input, registers it as the site's selection provider and adds the actions
 * to the toolbar. Selecting a problem pushes it into the shared selected-problem object,
 * recomputes command states, copies each command's enabled flag onto its action and refreshes the
 * description and status views. Each action only executes a workbench command by ID. Once a run
 * starts, onStart remembers the selected problem so later updateTree calls can redraw its status
 * icon on the UI thread.
 */
package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.model.problemresolution.ProblemCategory;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemList;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.problemresolution.common.UIUtils;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * Eclipse view part whose three factories come from protected create methods, which a subclass can
 * override to supply other instances.
 */
@Copyright	("\n\nLicensed Materials - Property of Example Corp\n\n"+
		"(C) Copyright Example Corp. 2013 All Rights Reserved.\n\n"+
		"US Government Users Restricted Rights - Use, duplication or\n"+
		"disclosure restricted by GSA ADP Schedule Contract with\n"+
		"Example Corp.\n\n\n")
public class ProblemsView extends ViewPart {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.ibm.ddf.console.problemresolution.problemsview"; //$NON-NLS-1$
	
	private ProblemResolutionLogger _logger = ProblemResolutionLogger.getInstance();

	
	// Set by createViewer and stays null until createPartControl runs, so calls such as
	// updateTree, getViewerContents or setFocus before then fail.
	protected ColumnViewer viewer;
	
	// Icons are created once when the class loads and are shared by every instance; the label
	// provider picks among them per element and status.
	private static final org.eclipse.swt.graphics.Image PROBLEM_IMAGE = Activator.getImageDescriptor("icons/Problem16.gif").createImage(); //$NON-NLS-1$
	private static final Image PROBLEM_CATEGORY_IMAGE = Activator.getImageDescriptor("icons/ProblemCategory16.gif").createImage(); //$NON-NLS-1$
	private static final Image NON_EXECUTION_IMAGE = Activator.getImageDescriptor("icons/UserInput42.bmp").createImage(); //$NON-NLS-1$
	private static final Image EXECUTION_IMAGE = Activator.getImageDescriptor("icons/execution_16.png").createImage(); //$NON-NLS-1$
	private static final Image STEP_COMPLETED_IMAGE = Activator.getImageDescriptor("icons/Completed_12.png").createImage(); //$NON-NLS-1$
	private static final Image STEP_NOT_COMPLETED_IMAGE = Activator.getImageDescriptor("icons/pause_12.png").createImage(); //$NON-NLS-1$
	private static final Image ABORTED_IMAGE = Activator.getImageDescriptor("icons/stopped_12.png").createImage(); //$NON-NLS-1$
	
	private Action startAction;
	private Action abortAction;
	private Action pauseAction;
	private Action resumeAction;
	
	// Problem currently selected in the tree, or null when a category or nothing is selected; it
	// can also be set from outside through setSelectedProblemDescriptor.
	private ProblemDescriptor selectedProblemDescriptor = null;
	// Problem captured by onStart; updateTree redraws this one rather than the current selection,
	// so a running problem's icon keeps updating after the user selects something else.
	private ProblemDescriptor lastResolvedProblemDescriptor = null;
	// These initializers run during construction and call overridable methods, so an override must
	// not rely on the subclass's own fields, which are not yet initialized at that point.
	protected GetViewsAndCommandsFactory viewsAndCommandsFactory = createViewsAndCommandsFactory();
	protected ProblemsFactory problemsFactory = createProblemsFactory();
	protected CommandStatesFactory commandStatesFactory = createCommandStatesFactory();	

	protected ProblemsFactory createProblemsFactory() {
		return ProblemsFactory.getInstance();
	}

	protected GetViewsAndCommandsFactory createViewsAndCommandsFactory() {
		return GetViewsAndCommandsFactory.getInstance();
	}

	protected CommandStatesFactory createCommandStatesFactory() {
		return CommandStatesFactory.getInstance();
	}


	/**
	 * The content provider class is responsible for
	 * providing the problem categories and their
	 * problems to the view.
	 */
	
	class ViewContentProvider implements ITreeContentProvider {
		/**
		 * Replaced on every setInput; getElements reads it, so the viewer's input must be a
		 * ProblemList.
		 */
		private ProblemList problemList;

		public void dispose() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			problemList = (ProblemList) newInput;
		}

		/**
		 * Top-level rows come straight from the stored list; the parent argument is ignored.
		 */
		public Object[] getElements(Object parent) {
			return problemList.toArray();
		}


		/**
		 * Copies the category's problems by index into a new array, e.g. a category with 3
		 * problems yields getProblem(0) to getProblem(2). Problems are leaves, because hasChildren
		 * answers false for them, so the null branch only covers other elements.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ProblemCategory ) {
				ProblemCategory category = (ProblemCategory) parentElement;				
				ArrayList<ProblemDescriptor> outputList = new ArrayList<ProblemDescriptor>();
				for ( int i = 0; i < category.getProblemListSize(); i++ ) {
					outputList.add(category.getProblem(i));
				}
				return outputList.toArray();
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			// No parent is reported, so the viewer cannot find a problem's category from the
			// problem alone.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if ( element instanceof ProblemCategory ) {
				return true;
			}
			return false;
		}
	}
	public class ViewLabelProvider extends LabelProvider {

		/**
		 * Anything that is not a category is cast to ProblemDescriptor, so the tree must hold only
		 * these two types.
		 */
		public String getText(Object obj) {
			if ( obj instanceof ProblemCategory ) {
				ProblemCategory category = (ProblemCategory) obj;
				return category.getTitle();
			}				
			else {
				ProblemDescriptor problemDescriptor = (ProblemDescriptor) obj;
				return problemDescriptor.getName();
			}
		}

		/**
		 * Problems get an icon by status; e.g. a PAUSE problem shows the pause icon, and any
		 * status not listed falls through to the plain problem icon. Categories always use the
		 * category icon.
		 */
		public Image getImage(Object obj) {
			if ( obj instanceof ProblemDescriptor ) {
				ProblemDescriptor problemDescriptor = (ProblemDescriptor) obj;
				switch ( problemDescriptor.getStatus() ) {
				case IN_PROGRESS:
					return EXECUTION_IMAGE;
				case COMPLETE:
					return STEP_COMPLETED_IMAGE;
				case ABORT:
					return ABORTED_IMAGE;
				case PAUSE:
					return STEP_NOT_COMPLETED_IMAGE;
				default:
					break;
				}
				return PROBLEM_IMAGE;
			}
			else
				return PROBLEM_CATEGORY_IMAGE;
		}
	}


	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */

	public void createPartControl(Composite parent) {
		// Order matters: the viewer must exist and hold its input before it becomes the site's
		// selection provider, and the actions must exist before the toolbar adds them.
		createViewer(parent);
		initViewer();
		//Make the ProblemsView a selection contributor for the all platform
		getSite().setSelectionProvider(viewer);
		createActionItems();
		setToolBar();
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Only a problem selection installs the popup menu; a category or an empty
				// selection clears the shared selection, removes the menu and recomputes the
				// action states.
				SelectedProblem selectedProblem = problemsFactory.getSelectedProblem();
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				
				if ( selection.getFirstElement() instanceof ProblemDescriptor ) {
					selectedProblemDescriptor = (ProblemDescriptor)selection.getFirstElement();
					selectedProblem.setProblem(selectedProblemDescriptor);
					// Command states are recomputed before updateActionsEnableState copies each
					// command's enabled flag, so the actions take the recomputed flags rather than
					// the previous ones.
					UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory);
					updateActionsEnableState();	
					// A fresh popup menu is built on each problem selection; setViewerMenu
					// disposes the previous one.
					setViewerMenu(createProblemsPopupMenu());
				}
				else{
					setViewerMenu(null);
					selectedProblem.setProblem(null);
					UIUtils.setProblemResolutionMenuItemsState(commandStatesFactory); 
					updateActionsEnableState();
					selectedProblemDescriptor = null;
				}
				
				// Either companion view can be null, and it is then skipped.
				ProblemsDescriptionView problemsDescriptionView = viewsAndCommandsFactory.getProblemsDescriptionView();
				if (problemsDescriptionView != null) {
					problemsDescriptionView.updateView();
				}

				ProblemsStatusView problemsStatusView = viewsAndCommandsFactory.getProblemsStatusView();
				if (problemsStatusView != null) {
					problemsStatusView.updateView(problemsFactory);
				}
				
			}
		});
	}


	protected void createViewer(Composite parent) {
		// SWT.SINGLE keeps at most one selected element, which the listener reads with
		// getFirstElement; the auto-expand level of 2 opens every category so its problems show
		// without clicking.
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		((TreeViewer)viewer).setAutoExpandLevel(2);
	}
	
	protected void initViewer() {
		// If the controller or its problem list cannot be obtained, the error is logged and the
		// viewer is left without input, showing an empty tree.
		try {
			final IDDFController controller = ControllerManager.getController();
			viewer.setInput(controller.getProblemList());
		} catch (DDFControllerException e) {
			_logger.error("Missing controller");
		} catch (DDFProblemResolutionException e) {
			_logger.error("Missing controller");
		}		
	}
	
	private Menu createProblemsPopupMenu(){
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$;
		// The menu is emptied before each showing and the listener re-adds the four actions, so
		// entries never pile up across showings.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {		
				manager.add(startAction);
				manager.add(abortAction);
				manager.add(new Separator("separator")); //$NON-NLS-1$
				manager.add(pauseAction);
				manager.add(resumeAction);
			
			}
		});
		return menuMgr.createContextMenu(viewer.getControl());
	}	
	
	// Installs the new menu before disposing the old one, so the control never points at a
	// disposed menu; passing null just removes the menu.
	private void setViewerMenu(Menu menu) {
		Menu oldMenu = viewer.getControl().getMenu();
		viewer.getControl().setMenu(menu);
		if ( oldMenu != null ) {
			oldMenu.dispose();
		}
	}
	
	private void createActionItems(){
		
		// Each action only runs a workbench command whose ID comes from the factory, and any
		// failure is logged and swallowed. All four start disabled until a selection triggers
		// updateActionsEnableState.
		startAction = new Action() {
			@Override
			public void run() {
				IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand(viewsAndCommandsFactory.getStartProblemResolutionCommandID(), null);
				} catch (Exception e) {
					_logger.throwing(e);
				}
			}
		};
		startAction.setText(Messages.START);
		startAction.setToolTipText(Messages.START_RESOLVE_SELECTED_PROBLEM);
		startAction.setImageDescriptor(Activator.getImageDescriptor("icons/Start16.png")); //$NON-NLS-1$
		startAction.setEnabled(false);	

		abortAction = new Action() {
			@Override
			public void run() {
				IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand(viewsAndCommandsFactory.getAbortProblemResolutionCommandID(), null);
				} catch (Exception e) {
					_logger.throwing(e);
				}
			}
		};
		abortAction.setText(Messages.ABORT);
		abortAction.setToolTipText(Messages.ABORT_CURRENT_RESOLUTION);
		abortAction.setImageDescriptor(Activator.getImageDescriptor("icons/Stop16.png")); //$NON-NLS-1$
		abortAction.setEnabled(false);

		pauseAction = new Action() {
			@Override
			public void run() {
				IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand(viewsAndCommandsFactory.getPauseProblemResolutionCommandID(), null);
				} catch (Exception e) {
					_logger.throwing(e);				}
			}
		};
		pauseAction.setText(Messages.PAUSE);
		pauseAction.setToolTipText(Messages.PAUSE_CURRENT_RESOLUTION);
		pauseAction.setImageDescriptor(Activator.getImageDescriptor("icons/pause_16.png")); //$NON-NLS-1$
		pauseAction.setEnabled(false);
		
		resumeAction = new Action() {
			@Override
			public void run() {
				IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getService(IHandlerService.class);
				try {
					handlerService.executeCommand(viewsAndCommandsFactory.getResumeProblemResolutionCommandID(), null);
				} catch (Exception e) {
					_logger.throwing(e);
				}
			}
		};
		resumeAction.setText(Messages.RESUME);
		resumeAction.setToolTipText(Messages.RESUME_PAUSED_RESOLUTION);
		resumeAction.setImageDescriptor(Activator.getImageDescriptor("icons/resume_16.png")); //$NON-NLS-1$
		resumeAction.setEnabled(false);
	}
	
	protected void updateActionsEnableState() {
		// Mirrors each command's enabled state onto the matching action; the toolbar and the popup
		// menu share these action objects, so both follow the same state.
		ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getService(ICommandService.class);
		Command c = commandService.getCommand(viewsAndCommandsFactory.getStartProblemResolutionCommandID());
		startAction.setEnabled(c.isEnabled());
		
		c = commandService.getCommand(viewsAndCommandsFactory.getAbortProblemResolutionCommandID());
		abortAction.setEnabled(c.isEnabled());

		c = commandService.getCommand(viewsAndCommandsFactory.getPauseProblemResolutionCommandID());
		pauseAction.setEnabled(c.isEnabled());
		
		c = commandService.getCommand(viewsAndCommandsFactory.getResumeProblemResolutionCommandID());
		resumeAction.setEnabled(c.isEnabled());
	}
	
	private void setToolBar() {
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		manager.add(startAction);
		manager.add(abortAction);		
		manager.add(pauseAction);
		manager.add(resumeAction);		
	}
	
	private void updateProblem(final ProblemDescriptor problemDescriptor){
		try {
			// asyncExec queues the redraw on the UI thread, so this may be called from any thread;
			// the disposed check covers the view closing before the runnable runs.
			final Display display = Display.getDefault();
			display.asyncExec(new Runnable() { 
				@Override 
				public void run() { 
					if ( !viewer.getControl().isDisposed() ) {
						// Passing null properties makes the viewer refresh the element's label and
						// icon, which then reflect its current status.
						viewer.update(problemDescriptor, null);
						updateActionsEnableState();
					}
				} 
			}); 
		} catch (SWTException e) {
			_logger.throwing(e);
		}		
	}
	
	// Relies on onStart having run first to capture the problem to redraw.
	public void updateTree(){
		updateProblem(lastResolvedProblemDescriptor);
	}
	
	public void onStart(){
		lastResolvedProblemDescriptor = selectedProblemDescriptor;
	}

	// Changes only the remembered problem; the tree's visible selection and the shared selected
	// problem are left as they are.
	public void setSelectedProblemDescriptor(ProblemDescriptor selectedProblem) {
		selectedProblemDescriptor = selectedProblem;		
	}

	// Returns whatever initViewer set as input, which is null if loading the problem list failed.
	public Object getViewerContents() {
		return viewer.getInput();
	}
	/**
	 * Passing the focus request to the viewer's control.
	 */

	public void setFocus() {
		viewer.getControl().setFocus();
	}

}

package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.problemresolution.executors.UserInputExecutor;
import com.ibm.ddf.console.problemresolution.executors.UserInputYNExecutor;
import com.ibm.ddf.console.problemresolution.executors.UserInstructionsExecutor;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

@Copyright("\n\n" + "Licensed Materials - Property of Example Corp" + "\n\n"
		+ "(C) Copyright Example Corp. 2013 All Rights Reserved." + "\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with"
		+ "\nExample Corp." + "\n\n\n")
public class ProblemsStatusView extends ViewPart {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.ibm.ddf.console.problemresolution.problemsstatusview";
	private TableViewer viewer;
	/**
	 * Stays null until createStepTableViewer is called.
	 */
	private TableViewer stepTableViewer;

	// initial load the images
	private static final Image DONE_IMAGE = Activator.getImageDescriptor(
			"icons/done_42.png").createImage();
	private static final Image EXECUTION_IMAGE = Activator.getImageDescriptor(
			"icons/execution_42.png").createImage();
	private static final Image STEP_COMPLETED_IMAGE = Activator
			.getImageDescriptor("icons/Completed_42.png").createImage();
	private static final Image WAIT_IMAGE = Activator.getImageDescriptor(
			"icons/wait_42.png").createImage();
	private static final Image USER_INPUT_IMAGE = Activator
			.getImageDescriptor("icons/UserInput42.bmp").createImage();
	private static final Image STEP_NOT_COMPLETED_IMAGE = Activator
			.getImageDescriptor("icons/pause_42.png").createImage();
	/**
	 * Loads the same file as STEP_NOT_COMPLETED_IMAGE but as a separate Image instance.
	 */
	private static final Image PAUSED_IMAGE = Activator.getImageDescriptor(
			"icons/pause_42.png").createImage();
	private static final Image ABORTED_IMAGE = Activator.getImageDescriptor(
			"icons/stopped_42.png").createImage();
	private static final Image STEP_COMPLETED_WITH_ERROR_IMAGE = Activator
			.getImageDescriptor("icons/completedWithErrors_42.png")
			.createImage();
	private static final Image UNKNOWN_STATUS = Activator.getImageDescriptor(
			"icons/unknown2_42.png").createImage();
	private static final Image EMPTY_IMAGE = Activator.getImageDescriptor(
			"icons/Empty42.GIF").createImage();
	private static final Image STEP_USER_ACTION_IMAGE = Activator
			.getImageDescriptor("icons/UserAction42.gif").createImage();

	/**
	 * Get the table viewer.
	 * 
	 * @return the table viewer
	 */
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Get step table viewer.
	 * 
	 * @return the step table viewer
	 */
	public TableViewer getStepTableViewer() {
		return stepTableViewer;
	}

	@Override
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	public void createPartControl(Composite parent) {
		// SWT.SINGLE allows at most one selected row.
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		createColumns(viewer);
		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
	}

	/**
	 * Create Step table viewer
	 * 
	 * @param parent
	 *            the parent
	 */
	protected void createStepTableViewer(Composite parent) {
		// Later calls are no-ops, so the step table is built once and a different parent passed
		// afterwards is ignored.
		if (stepTableViewer == null) {
			stepTableViewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL
					| SWT.V_SCROLL);
			stepTableViewer.setContentProvider(new ArrayContentProvider());
			// The step table gets the same four columns and label providers as the main table.
			createColumns(stepTableViewer);
			final Table stepTable = stepTableViewer.getTable();
			stepTable.setHeaderVisible(true);
			stepTable.setLinesVisible(false);
		}
	}

	/**
	 * Create the Problems View columns
	 * 
	 * @param viewer
	 *            the viewer
	 */
	private void createColumns(TableViewer viewer) {
		// Titles and widths are index-aligned, one pair per column; the first column has no header
		// because it only holds the status icon.
		String[] titles = { "", Messages.DIAGNOSIS_STEP, Messages.STEP_OUTPUT,
				Messages.DETAILS };
		int[] bounds = { 45, 200, 150, 300 };

		TableViewerColumn col = createTableViewerColumn(viewer, titles[0],
				bounds[0]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// This column is icon-only, so no text is drawn next to the image.
				return null;
			}

			@Override
			public Image getImage(Object element) {
				ResolutionStep step = (ResolutionStep) element;

				// Sentinel titles mark placeholder rows and are matched before the status, so
				// their fixed icon wins over any status. The same five titles are blanked in the
				// step-name column, so the two lists must be kept in step.
				if (step.getTitle().equals("WAIT_FOR_NEXT_STEP")) {
					return WAIT_IMAGE;
				} else if (step.getTitle().equals("RESOLUTION_COMPLETED")) {
					return DONE_IMAGE;
				} else if (step.getTitle().equals("RESOLUTION_PAUSED")) {
					return PAUSED_IMAGE;
				} else if (step.getTitle().equals("RESOLUTION_ABORTED")) {
					return ABORTED_IMAGE;
				} else if (step.getTitle().equals("EMPTY_NAME")) {
					return EMPTY_IMAGE;
				}

				// STEP_INIT and STEP_INSTRUCTIONS share the execution icon, and
				// RESOLUTION_COMPLETE_OK reuses the completed-step icon. Any status without a case
				// here falls through to the unknown icon below.
				switch (step.getStatus()) {
				case STEP_INIT:
				case STEP_INSTRUCTIONS:
					return EXECUTION_IMAGE;
				case STEP_COMPLETE_OK:
					return STEP_COMPLETED_IMAGE;
				case STEP_COMPLETE_WITH_ERROR:
					return STEP_COMPLETED_WITH_ERROR_IMAGE;
				case STEP_NOT_COMPLETED:
					return STEP_NOT_COMPLETED_IMAGE;
				case STEP_USER_INPUT:
					return USER_INPUT_IMAGE;
				case STEP_USER_ACTION:
					return STEP_USER_ACTION_IMAGE;
				case RESOLUTION_COMPLETE_OK:
					return STEP_COMPLETED_IMAGE;
				case UNKNOWN:
					return UNKNOWN_STATUS;
				}
				return UNKNOWN_STATUS;
			}
		});

		col = createTableViewerColumn(viewer, titles[1], bounds[1]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ResolutionStep step = (ResolutionStep) element;
				if (step.getTitle().equals("WAIT_FOR_NEXT_STEP")
						|| step.getTitle().equals("RESOLUTION_COMPLETED")
						|| step.getTitle().equals("RESOLUTION_PAUSED")
						|| step.getTitle().equals("RESOLUTION_ABORTED")
						|| step.getTitle().equals("EMPTY_NAME")) {
					// Placeholder rows show only their icon; a null text leaves the cell empty.
					return null;
				}
				return step.getTitle();
			}
		});

		col = createTableViewerColumn(viewer, titles[2], bounds[2]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ResolutionStep step = (ResolutionStep) element;
				return step.getOutput();
			}
		});

		col = createTableViewerColumn(viewer, titles[3], bounds[3]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ResolutionStep step = (ResolutionStep) element;
				return step.getDetails();
			}
		});
	}

	/**
	 * Create a TableViewerColumn
	 * 
	 * @param viewer
	 *            the viewer
	 * @param title
	 *            the title
	 * @param bound
	 *            the size
	 * @return created viewer
	 */
	private TableViewerColumn createTableViewerColumn(TableViewer viewer,
			String title, int bound) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		// Each column owns its own label provider, so reordering columns by dragging keeps the
		// content with its header.
		column.setMoveable(true);
		return viewerColumn;
	}

	@Override
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Relies on createPartControl having set viewer first.
		viewer.getControl().setFocus();
	}// end setFocus

	/**
	 * Update the views with problems diagnostic steps
	 * 
	 * @param problemsFactory
	 *            the problems factory
	 */
	public void updateView(final ProblemsFactory problemsFactory) {

		try {
			// This runs later on the UI thread, so the method returns before the table changes and
			// may be called from a worker thread. The factory state is read when run executes, not
			// when updateView is called.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {

					// which problem was selected
					SelectedProblem selectedProblem = problemsFactory
							.getSelectedProblem();
					// which problem was last resolved
					LastResolvedProblem lastResolvedProblem = problemsFactory
							.getLastResolvedProblem();
					// With no selected problem, or no stored steps for it, this empty list is set
					// as input and clears the table.
					List<ResolutionStep> listForUpdate = new ArrayList<ResolutionStep>();

					// need to check which steps should be displayed
					if (selectedProblem.getProblemID() != null) {

						// if selected problem is the one that is last being
						// resolved, use the lastResolvedProblem.getStepsList()
						// which is the LastResolvedProblem's steps list
						if (lastResolvedProblem.getProblemID() != null
								&& selectedProblem.getProblemID().equals(
										lastResolvedProblem.getProblemID())) {

							List<ResolutionStep> lastResolvedProblemSteps = lastResolvedProblem
									.getStepsList();
							listForUpdate = lastResolvedProblemSteps;

						} else {

							// selected problem is different from the last
							// resolved problem, so display the problem's
							// selected steps
							List<ResolutionStep> historySteps = problemsFactory
									.getResolvedProblemsHistory().getStepsList(
											selectedProblem.getProblemID());

							// if we have results, show them. If none exist,
							// stay with the 'default' that was created earlier
							// (basically an empty list)
							if (historySteps != null
									&& historySteps.size() > 0) {
								// A null or empty history keeps the empty default rather than
								// passing null to the viewer.
								listForUpdate = historySteps;
							}

						}

					}

					// The view may be closed between scheduling and running, and setting input on
					// a disposed table would throw.
					if (!viewer.getTable().isDisposed()) {
						// update the view with list - the problem resolution
						// steps
						viewer.setInput(listForUpdate);
					}
				}

			});

		} catch (SWTException e) {
			// asyncExec fails when the display is unusable, for example during shutdown; the
			// update is then dropped silently.
			return;
		}

	}// end updateView

	/**
	 * Update the step table of the Resolution all steps view.
	 * 
	 * @param problemsFactory
	 *            the problems factory
	 */
	public void updateStepTableView(final ProblemsFactory problemsFactory) {

		try {
			// Same selection rules as updateView, but aimed at the step table, which must already
			// exist through createStepTableViewer.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {

					// which problem was selected
					SelectedProblem selectedProblem = problemsFactory
							.getSelectedProblem();
					// which problem was last resolved
					LastResolvedProblem lastResolvedProblem = problemsFactory
							.getLastResolvedProblem();
					List<ResolutionStep> listForUpdate = new ArrayList<ResolutionStep>();

					// need to check which steps should be displayed
					if (selectedProblem.getProblemID() != null) {

						// if selected problem is the one that is last being
						// resolved, use the lastResolvedProblem.getStepsList()
						// which is the LastResolvedProblem's steps list
						if (lastResolvedProblem.getProblemID() != null
								&& selectedProblem.getProblemID().equals(
										lastResolvedProblem.getProblemID())) {

							List<ResolutionStep> lastResolvedProblemSteps = lastResolvedProblem
									.getStepsList();
							listForUpdate = lastResolvedProblemSteps;

						} else {

							// selected problem is different from the last
							// resolved problem, so display the problem's
							// selected steps
							List<ResolutionStep> historySteps = problemsFactory
									.getResolvedProblemsHistory().getStepsList(
											selectedProblem.getProblemID());

							// if we have results, show them. If none exist,
							// stay with the 'default' that was created earlier
							// (basically an empty list)
							if (historySteps != null
									&& historySteps.size() > 0) {
								listForUpdate = historySteps;
							}

						}

					}

					if (!stepTableViewer.getTable().isDisposed()) {
						// update the view with list - the problem resolution
						// steps
						stepTableViewer.setInput(listForUpdate);
					}
				}

			});

		} catch (SWTException e) {
			return;
		}

	}// end updateStepTableView

	/**
	 * Accept from User input to continue problem diagnostics
	 * 
	 * @param resolutionStep
	 *            the resolution step
	 * @return true if user accepted and approved; else false
	 */
	public boolean acceptUserInput(ResolutionStep resolutionStep) {
		UserInputExecutor runUserInput = new UserInputExecutor(resolutionStep);
		try {
			// syncExec blocks the calling thread until the dialog has run on the UI thread, so the
			// result below is final. If dispatch fails, the result is read anyway and holds
			// whatever the executor had before running.
			Display.getDefault().syncExec(runUserInput);
		} catch (SWTException e) {
			// do nothing
		}
		// Only the OK button counts as approval; cancel, close or any other id yields false.
		if (runUserInput.getResult() == IDialogConstants.OK_ID) {
			return true;
		}
		return false;
	}

	/**
	 * Accept instruction input
	 * 
	 * @param resolutionStep
	 *            the resolution step
	 * @return true if user accepted and approved; else false
	 */
	public boolean acceptUserInstructions(ResolutionStep resolutionStep) {
		UserInstructionsExecutor runUserInstructions = new UserInstructionsExecutor(
				resolutionStep);
		try {
			Display.getDefault().syncExec(runUserInstructions);
		} catch (SWTException e) {
			// do nothing
		}
		if (runUserInstructions.getResult() == IDialogConstants.OK_ID) {
			return true;
		}
		return false;
	}

	/**
	 * Accept from User input to continue problem diagnostics
	 * 
	 * @param message
	 *            the message
	 * @return result
	 */
	public int acceptUserInputYN(String message) {
		UserInputYNExecutor runUserInput = new UserInputYNExecutor(message);
		try {
			Display.getDefault().syncExec(runUserInput);
		} catch (SWTException e) {
			// do nothing
		}
		// The raw dialog id is returned, and the caller compares it against IDialogConstants ids.
		return runUserInput.getResult();
	}
}

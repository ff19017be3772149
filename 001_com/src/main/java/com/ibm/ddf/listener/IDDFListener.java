package com.ibm.ddf.listener;

/**
 * Progress is in whole percent. A sub-listener lets a nested step report its own 0 to 100 inside a
 * slice of the caller's range.
 */
public interface IDDFListener 
{
	/**
	 * prints the message to Listener. if updateProgress was called earlier, the
	 * progress indicator will be started in next line;
	 */
	public void write(String message);

	/**
	 * prints the message to Listener. if updateProgress was called earlier, the
	 * progress indicator will be started in next line;
	 */
	public void writeln(String message);

	/**
	 * updates the progress indicator 
	 * @param percent progress in percentage
	 */
	public void updateProgress(int percent);

	/**
	 * returns the progress of the current listener's service
	 * @return progress in percentage
	 */

	public int getProgress();

	/**
	 * returns a listener proportional to the current listener. The service start and end can be defined using start and end
	 * @param start
	 * @param end
	 * @return subListener
	 */
	public IDDFListener subListener(int start, int end);
}

package com.ibm.ddf.consistency.fix;

/**
 * ClassName: IFixStepListener
 * Description: template to create listeners for fix steps
 */
public interface IFixStepListener {
	/**
	 * Callbacks a fix step uses to report completion, progress and its error code.
	 */
	public void stepCompleted();
	public void stepProgressUpdate(int pProgress);
	public void setErrorCode(Integer pErrorCode);
	public Integer getErrorCode();	
}

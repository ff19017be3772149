package com.ibm.ddf.health;

import com.ibm.ddf.pd.PDProblemDescriptor;

import java.sql.Timestamp;
import java.util.List;

/**
 * A health test: a flow run by the PD engine whose last step gives its status, error ids and result.
 */
public interface IDDFHealthTest {

	public static enum TEST_STATUS {
		NONE, UNKNOWN, BUSY, PASS, FAIL, ABORT
	}

	@Deprecated
	public IDDFHealthTestResult execute() throws DDFHealthTestException;

	public void reloadHealthTest();

	@Deprecated
	public boolean isFixable();

	public List<PDProblemDescriptor> getFixList();

	public String getId();

	public String getName();

	public String getDetails();

	public String getHelp();

	public TEST_STATUS getStatus();

	public Timestamp getCompleteTime();
}

package com.ibm.ddf.consistency.compat;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class to host versioning verification messages and result
 */
public class VersioningResult 
{
	private boolean allowed;
	
	/** the list of messages detailing the result of the verification */
	private List<String> messages = new ArrayList<String>();

	/**
	 * Instantiated the result object
	 * @param allowed
	 */
	public VersioningResult(boolean allowed)
	{
		this.allowed = allowed;
	}

	/**
	 * Instantiated the result object
	 * @param allowed
	 * @param messages
	 */
	public VersioningResult(boolean allowed, List<String> messages)
	{
		this(allowed);
		
		// The messages are copied into this object's own list, so later changes to the caller's
		// list do not show up here.
		this.messages.addAll(messages);
	}
	
	/**
	 * @return the messages
	 */
	public List<String> getMessages()
	{
		// The internal list itself is returned, so changes made by a caller alter this result.
		return messages;
	}

	/**
	 * Put all the messages in to the result object
	 * @param messages to populate
	 */
	public void putAllMessages(List<String> messages)
	{
		this.messages.addAll(messages);
	}

	/**
	 * @return the allowed
	 */
	public boolean isAllowed()
	{
		return allowed;
	}
}

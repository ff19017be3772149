package com.ibm.ddf.listener;

/**
 * 
 * This class implements Listener for Command Line Interface
 * [=================   ]    50%
 *
 */

public class CLIListener extends AbstractListener {

	private boolean isProgressRendered = false;

	@Override
	public void write(String msg) {
		// write command is not used by CLIListener
	}

	/**
	 * Clears the bar line, prints the message, then redraws the bar below it so the bar stays
	 * last; at 0 or 100 the bar is dropped.
	 */
	@Override
	public void writeln(String msg) {
		if(isProgressRendered)
		{
			// clear the line
			System.out.format("\r\t\t\t\t\t\t\t\t\t\t\r");	
		}
		System.out.format("%s\n", msg);
		if(isProgressRendered)
		{
			int progress = getProgress();					
			if(progress>0 && progress<100)
			{
				// print the progress bar to continue update
				System.out.format("%s", getProgress4Display());
			}
			else
			{	
				// clean the line and reset isProgressRendered flag
				System.out.format("\r\t\t\t\t\t\t\t\t\t\t\r");	
				isProgressRendered = false;
			}
		}

	}

	@Override
	protected void progressUpdateEvent() {
		if(isProgressRendered)
		{
			int progress = getProgress();					
			if(progress>0 && progress<100)
				// print the progress bar to continue update
				System.out.format("\r%s", getProgress4Display());
			else
			{	
				// clean the line and reset isProgressRendered flag
				System.out.format("\r\t\t\t\t\t\t\t\t\t\t\r");	
				isProgressRendered = false;
			}
		}
		else
		{
			// The first event only marks the bar as drawn; at 0 or 100 nothing is printed.
			int progress = getProgress();					
			if(progress>0 && progress<100)
				System.out.format("%s", getProgress4Display());
			isProgressRendered = true;
		}

	}

	private String getProgress4Display() {
		int progress = getProgress();
		// 20 cells of 5% each; e.g. 47% gives 9 '=' and 11 spaces.
		int ticks = progress /5;
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		for(int i=0;i<ticks;i++)
			sb.append('=');
		for(int i=ticks;i<20;i++)
			sb.append(' ');
		sb.append(']');
		sb.append("\t"+progress+"%");
		return sb.toString();
	}
}

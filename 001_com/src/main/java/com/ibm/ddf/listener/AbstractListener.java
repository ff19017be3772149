/*
 * Tracks percentage progress and lets a task hand out sub-listeners that each cover a slice of the
 * parent's range, all reporting into one root. A root stores the percent and calls
 * progressUpdateEvent. A sub-listener scales its percent into its absolute slice and forwards it,
 * together with write and writeln, to the root. Subclasses supply the output and the rendering.
 */
package com.ibm.ddf.listener;

/**
 * 
 * An abstract class which handles the progress and common implementation in listeners.
 * 
 *
 */
public abstract class AbstractListener implements IDDFListener{

	/**
	 * Null for a root; otherwise always the top listener, never an intermediate child, so
	 * forwarding is a single hop however deep the nesting.
	 */
	protected AbstractListener rootListener = null;
	private int progress = 0;
	/**
	 * Absolute bounds of this listener on the root's 0 to 100 scale; a root keeps 0 and 100.
	 */
	private int absMin = 0;
	private int absMax = 100;
	
	protected abstract void progressUpdateEvent();
	
	@Override
	public abstract void write(String message);
	
	@Override
	public abstract void writeln(String message);
	
	@Override
	public void updateProgress(int percent) {
		// Values outside 0 to 100 are dropped silently, so -1 or 101 change nothing.
		if(percent<0 || percent>100) return;
		if(rootListener == null)
		{
			progress = percent;
			progressUpdateEvent();
		}
		else
		{
			// E.g. in the slice 10 to 30, percent 57 gives ceil(10 + 20 * 0.57) = ceil(21.4) = 22
			// on the root.
			int absPercent = (int)Math.ceil(absMin + (absMax-absMin)*percent/100.0);	
			rootListener.updateProgress(absPercent);
		}
	}
	
	@Override
	public int getProgress() {
		if(rootListener == null)
		return progress;
		else 
		return rootListener.progress;
	}
	
	@Override
	public IDDFListener subListener(int lower, int upper) {
		AbstractListener childListener = new AbstractListener() {

			@Override
			public void write(String msg) {
				rootListener.write(msg);
			}

			@Override
			public void writeln(String msg) {
				rootListener.writeln(msg);
			}

			@Override
			protected void progressUpdateEvent() {
				rootListener.progressUpdateEvent();
			}
		};
		if(rootListener==null) 
		{
			childListener.rootListener = this;
		}
		else
		{
			childListener.rootListener = rootListener;
		}
		// Bounds are computed within this listener's own slice; e.g. subListener(0, 50) of a 10 to
		// 30 child gives 10 and ceil(10 + 20 * 0.5) = 20.
		childListener.absMin = (int)(absMin + (absMax - absMin)*lower/100.0);
		childListener.absMax = (int)Math.ceil(absMin + (absMax - absMin)*upper/100.0);
		
		return childListener;
		
	}
}

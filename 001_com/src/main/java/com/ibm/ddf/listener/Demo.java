/*
 * Drives a CLIListener through two identical tasks, sleeping between steps so the console progress
 * bar can be watched. Each task sets the root progress directly, then hands printA one
 * sub-listener covering 10 to 30 and later one covering 55 to 100. printA's own 0 to 100 steps are
 * therefore scaled into those ranges on the same bar.
 */
package com.ibm.ddf.listener;

/**
 * Demo class to understand the working of Listener</p>
 * <p>
 * To execute:</p>
 * <tt>set CP=.\;.\bin</tt></br>
 * <tt>java -cp %CP% com.ibm.ddf.listener.Demo</tt>
 *
 */
public class Demo {
	public static void main(String args[]) throws InterruptedException{
		// Instance needed only to call printA.
		Demo main = new Demo();
		IDDFListener listener = new CLIListener();
		
		for(int i=0;i<2;i++)
		{
			
		listener.writeln("\nTASK "+(i+1));		
		listener.writeln("main msg 1");
		listener.updateProgress(5);
		Thread.sleep(2000);
		listener.updateProgress(8);
		Thread.sleep(2000);
		listener.updateProgress(10);
		listener.writeln("main msg 2");
		main.printA(listener.subListener(10, 30));  // subListener(10,30) creates a new listener to track progress between 10 and 30
		listener.writeln("main msg 3");
		listener.updateProgress(35);
		Thread.sleep(2000);
		listener.updateProgress(45);
		Thread.sleep(2000);
		listener.updateProgress(55);
		listener.writeln("main msg 4");
		// Here printA's 40 becomes ceil(55 + 45 * 0.4) = 73 and its 100 reaches 100 on the root;
		// the next task's updateProgress(5) then moves the bar back down.
		main.printA(listener.subListener(55, 100)); 
		}
		listener.writeln("main END msg");
		
	}
	public void printA(IDDFListener listener) throws InterruptedException{
		listener.writeln("printA msg 1");
		// Zero maps to the slice's lower end, e.g. 10 for subListener(10, 30), while 40 maps to
		// ceil(10 + 20 * 0.4) = 18.
		listener.updateProgress(0);
		Thread.sleep(2000);
		listener.writeln("printA msg 2");
		listener.updateProgress(20); 
		Thread.sleep(3000);
		listener.writeln("printA msg 3");
		listener.updateProgress(40);
		Thread.sleep(1000);
		listener.updateProgress(42);
		Thread.sleep(500);
		listener.updateProgress(44);
		Thread.sleep(1000);
		listener.updateProgress(47);
		Thread.sleep(1000);
		listener.updateProgress(52);
		Thread.sleep(500);
		listener.updateProgress(57);
		Thread.sleep(1000);
		listener.writeln("printA msg 4");
		listener.updateProgress(60);
		Thread.sleep(3000);
		listener.writeln("printA msg 5");
		listener.updateProgress(80);
		Thread.sleep(3000);
		listener.writeln("printA msg 6");
		listener.updateProgress(100);
		Thread.sleep(1000);
	}
}

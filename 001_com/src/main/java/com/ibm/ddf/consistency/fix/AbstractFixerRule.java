package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main class for fixer rules.
 *
 */
public abstract class AbstractFixerRule {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    protected ExecutorService executor = null;

    /**
     * Invoker to be used by the fixer rule
     */
    protected IDSInvoker invoker;

    /**
     * REST invoker to be used by the fixer rule
     */
    protected IDSInvoker RESTinvoker;

    /**
     * rule description
     */
    protected RuleRecord rule;
    
    /**
     * Fixer descriptor
     */
    protected FixerDescriptor desc;
    
    /**
     * resource bundle for message translations
     */
    protected ResourceBundle mri = DDFCache.getMri();

    /**
     * Fixer rule base class.
     */
    public AbstractFixerRule()
    {
        // With a single worker thread, steps run strictly one after another. A step that times out
        // keeps the thread, so the next step queues behind it until it ends or shutdownNow
        // interrupts it.
        executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
    }

    /**
     * Implementing fixers will use this method to build the flow of fix steps
     * for the execution of the fix rule.
     * 
     * Fix steps will be executed in the order they appear in the array.
     * 
     * @return the fix steps
     */
    protected abstract AbstractFixStep[] getFixFlow();
    
    /**
     * Execute the flow provided by the implementing fixer.
     * 
     * @param mErrorWriter writer for error messages, may be null
     */
    public void execute(PrintWriter mErrorWriter)
    {
        AbstractFixStep[] steps = getFixFlow();
        String msg = null;

        boolean isRunningWithError = false;

        int stepNum = 0;
        for(AbstractFixStep step : steps)
        {
            // Each step gets its own listener, so a step that completes after its timeout cannot
            // wake the wait for the next step or set its error code.
            IFixStepListener listener = new DefaultFixerRuleListener(steps.length);
            stepNum++;
            msg = MessageFormat.format(mri.getString("DDF534_EXECUTING_STEP"), stepNum, steps.length);
            DDFLogUtils.printAndLog(Level.INFO, "\n" + msg);
            
            DDFResult result = new DDFResult();

            // The monitor is taken before the step is submitted, so the step's synchronized
            // stepCompleted cannot call notifyAll until wait releases it. Without this, a fast
            // step could notify before the wait starts, and the loop would block until the
            // timeout, or forever when there is none.
            synchronized (listener)
            {
                try 
                {
                    listener.setErrorCode(null);
                    executor.execute(new StepThread(desc, step,listener));

                    // wait for the step to notify its completion
                    long timeout = step.getStepTimeout(desc);
                    
                    if(timeout > 0)
                    {
                        long startTime = System.currentTimeMillis();
                        // wait returns on notify or when the timeout runs out, and the elapsed
                        // time tells which one happened. A timeout marks the run as failed with
                        // -4, but the loop still moves on to the next step.
                        listener.wait(timeout);

                        if((System.currentTimeMillis() - startTime) >= timeout)
                        {
                            //timed out
                            isRunningWithError = true;
                            result = new DDFResult(DDFResult.ERROR_TIMEOUT);
                        }
                    }
                    else
                    {
                        // With a timeout of 0 or less, this waits until the step calls
                        // stepCompleted.
                        listener.wait();
                    }
                }
                catch (InterruptedException e) 
                {
                    isRunningWithError = true;

                    result = new DDFResult(DDFResult.ERROR_SUSPEND);
                    MYLOGGER.log(Level.WARNING, "*** Thread interrupted during step: " + step.getStepDescription() + " execution ***", e);
                }
                catch(RejectedExecutionException re)
                {
                    // A rejection leaves result at its default, and the loop continues.
                    isRunningWithError = true;

                    MYLOGGER.log(Level.WARNING, "*** Thread execution was rejected for step: " + step.getStepDescription() + " execution ***", re);
                }
            }

            int stepRC = result.getReturnCode();
            
            // The listener's error code is used only when the result itself reports 0.
            if(stepRC == 0 && listener.getErrorCode() != null)
            {
                stepRC = listener.getErrorCode();
            }

            // Only the step's own error flag stops the remaining steps. Timeouts, interrupts and
            // rejections do not.
            if(step.error())
            {
                // if step execution failed, we should to stop here.
                msg = MessageFormat.format(mri.getString("DDF1024"), step.getStepDescription());
                
                if(mErrorWriter != null)
                {
                    mErrorWriter.println(msg);
                    mErrorWriter.flush();
                }
                
                DDFLogUtils.printAndLog(Level.INFO, msg);
                
                break;
            }
        }

        // This interrupts a step that is still running, such as one that timed out. The executor
        // accepts no more tasks afterwards, so a second execute on the same instance has every
        // step rejected.
        executor.shutdownNow();

        if(isRunningWithError)
        {
            // This message appears only after a timeout, interrupt or rejection. A step's error
            // flag is reported by its own message above.
            msg = MessageFormat.format("\n" + mri.getString("DDF530_fix_with_error"), rule.getDisplayId());
            if(mErrorWriter != null)
            {
                mErrorWriter.println(msg);
                mErrorWriter.flush();
            }
            
            DDFLogUtils.printAndLog(Level.INFO, msg);
        }
    }
    
    /**
     * The thread object that represent the thread for the execution of each step
     */
    public static class StepThread implements Runnable
    {
        private FixerDescriptor desc;
        private AbstractFixStep step;
        private IFixStepListener listener;

        /**
         * The thread for the execution of a single step.
         * 
         * @param desc
         * @param step
         * @param pListener
         */
        public StepThread(FixerDescriptor desc, AbstractFixStep step, IFixStepListener pListener)
        {
            this.desc = desc;
            this.step = step;
            this.listener = pListener;
        }

        @Override
        public void run()
        {
            step.execute(desc, listener);
        }
    }
    
    /**
     * The call back class for synchronouse execution of the step.
     * 
     * This object is sent to the execute method as Listener object.
     * The callback method will cause the execute to return.
     * 
     */
    public static class DefaultFixerRuleListener implements IFixStepListener
    {
        private int subTasks = 1;
        private int completedSubTasks = 0;
        private Integer errorCode = null;

        public DefaultFixerRuleListener(int numOfSubTasks)
        {
            if(numOfSubTasks > 0)
            {
                subTasks = numOfSubTasks;
            }
        }

        @Override
        public synchronized void stepCompleted()
        {
            // The count is capped at the number of steps. Extra completions still wake the waiter
            // but are not counted.
            if(completedSubTasks < subTasks)
            {
                completedSubTasks++;
            }

            try 
            {
                notifyAll(); 
            }
            catch(Exception e) {}  

        }

        /**
         * This listener ignores percent updates.
         */
        @Override
        public void stepProgressUpdate(int pPercent) {}

        @Override
        public void setErrorCode(Integer errorCode)
        {
            this.errorCode = errorCode;
        }

        @Override
        public Integer getErrorCode()
        {
            return errorCode;
        }
    }
}

package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A fix step executes a particular operation needed for a specific fix.
 * The step processes the objects described in the descriptor.
 */
public abstract class AbstractFixStep
{
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    protected ExecutorService executor = null;
    protected ResourceBundle mri = DDFCache.getMri();

    protected IDSInvoker mInvoker;
    /** IDS REST API related invoker */
    protected IDSInvoker RESTInvoker;
    /**
     * Subclasses turn this on during execute. AbstractFixerRule stops the remaining steps after a
     * step whose flag is on.
     */
    protected boolean mError = false;

    /* All the timeouts are in milli seconds */
    /** How long to wait for removing a single resource */
    protected static final long SINGLE_REMOVE_RESOURCE_TIMEOUT = 50000; 
    /** how long to wait for removing a single MEP */
    public static final int SINGLE_REMOVE_MEP_TIMEOUT = 30000;        
    /** how long to wait for retrieving a single ME */
    public static final int SINGLE_ME_RETRIEVE_TIMEOUT = 20000;     
    
    /**
     * Reports progress for the work inside one step as a percentage on the console and in the log.
     * stepCompleted only wakes threads waiting on this object.
     */
    public class FixerStepChildListener implements IFixStepListener
    {
        private int total = 1;
        private int completedTicks = 0;
        private int lastPrintedPercent = 0;
        private Integer errorCode = null;

        public FixerStepChildListener(int total)
        {
            // A total of 0 or less keeps the default of 1, so the percent division never divides
            // by zero.
            if(total > 0)
            {
                this.total = total;
            }
        }

        @Override
        public synchronized void stepCompleted()
        {
            try 
            {
                notifyAll(); 
            }
            catch(Exception e) {}  
        }

        @Override
        public void stepProgressUpdate(int increment)
        {
            if(increment > 0)
            {
                completedTicks += increment;
                int ticksPerTask = 100;
                // For example, a total of 200 with 37 ticks completed gives 18 percent.
                int percent = (int)((float)(ticksPerTask * completedTicks) / (float)total);
                // A line is printed only after a gain of more than 5 points or at exactly 100.
                // After printing 10, the next print comes at 16, not 15.
                if(percent == 100 || percent > (lastPrintedPercent + 5))
                {
                    String msg = MessageFormat.format(mri.getString("DDF536_PROGRESS_PERCENT"), percent);
                    // "\r" returns to the start of the line so each update overwrites the previous
                    // one. The empty message printed at 100 ends that line.
                    System.out.format("\r%s", msg); //overwrite the last line

                    if(percent == 100)
                    {
                        DDFLogUtils.printConsoleMessage("");
                    }

                    MYLOGGER.log(Level.INFO, msg);
                    lastPrintedPercent = percent;
                }
            }
        }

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

    /**
     * The fix step class.
     * 
     * @param pInvoker - the IDS invoker for this step.
     */
    public AbstractFixStep(IDSInvoker pInvoker) 
    {
        // Only this constructor creates an executor, and it leaves RESTInvoker null. The
        // two-invoker constructor sets both invokers but no executor.
        executor = Executors.newSingleThreadExecutor(Executors.defaultThreadFactory());
        mInvoker = pInvoker;
    }

    /**
     * The fix step class.
     * 
     * @param pInvoker - the IDS invoker for this step.
     * @param rInvoker - the IDS REST invoker for this step.
     */
    public AbstractFixStep(IDSInvoker pInvoker, IDSInvoker rInvoker) 
    {
        mInvoker = pInvoker;
        RESTInvoker = rInvoker;
    }

    /**
     * Execute the step for the resources authored in the descriptor.
     * 
     * @param pDesc
     * @param stepListener
     * @return the result of the step
     */
    public abstract DDFResult execute(FixerDescriptor pDesc, IFixStepListener stepListener);

    /**
     * Provide a description for the step, mostly for logging but could be used by status api.
     * 
     * @return the step description
     */
    public abstract String getStepDescription();

    /**
     * Return the timeout for this fix step. 
     * A timeout of 0 or less means no timeout is enforced.
     * 
     * @param pDesc The descriptor of the fix step allows implementers to determine the timeout based on the data.
     * 
     * @return 0 or less for no timeout, otherwise the time in milliseconds to wait for the step.
     */
    public abstract long getStepTimeout(FixerDescriptor pDesc);

    /**
     * Return the error flag. If an error occurred during the execute it should be flagged on.
     * 
     * @return the error flag
     */
    public boolean error()
    {
        return mError;
    }

    /**
     * Return a default message for error that occurred during step execution.
     * 
     * @param e the runtime exception if it exists.
     * 
     * @return The standard message for unexpected error. The message will contain detailed information from the exception.
     */
    public String getUnexpectedErrorMsg(Exception e)
    {
        String msg = "Unexpected error occurred";

        if(e != null)
        {
            // The exception message goes on its own line after the fixed text.
            msg += DDFConstants.NEW_LINE + e.getMessage();
        }

        return msg;
    }
}

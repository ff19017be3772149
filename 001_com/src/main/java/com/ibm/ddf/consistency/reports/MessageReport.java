package com.ibm.ddf.consistency.reports;

/**
 *         Basic Error Message report class for displaying a rule#: Error Message inside the Report file under the
 *         Messages section
 */
public class MessageReport
{
   /**
    * -1 means no rule ID. While it is -1, or the message is null, equals never returns true.
    */
   private int mRuleID = -1;
   private MessageSeverity mSeverity;
   private String mMessage;

   /**
    * Constructor method to Generate the rule error message report
    */
   public MessageReport(int ruleID, String message, MessageSeverity severity)
   {
      mRuleID = ruleID;
      mMessage = message;
      mSeverity = severity;
   }

   /**
    * Return the error message String
    */
   public String toString() {
      // Severity name, a space, then the message, for example "Error text". Either part is left
      // out when null.
      StringBuffer sb = new StringBuffer();
      if (mSeverity != null) {
         sb.append(mSeverity.toString()).append(' ');
      }
      if (mMessage != null) {
    	  sb.append(mMessage);
      }
      return sb.toString();
   }

   /** return the severity of the message report! */
   public MessageSeverity getSeverity() {
      return mSeverity;
   }

   /** return the consistency rule number! */
   public int getRuleID()
   {
       return mRuleID;
   }

   /** Set the consistency rule number! */
   public void setRuleID(int ruleNumber)
   {
       mRuleID = ruleNumber;
   }

   /** return the message! */
   public String getMessage() {
       return mMessage;
   }


   /** Set the message! */
   public void setMessage(String message)
   {
	   mMessage = message;
   }
   
   /** Equal when both the message and the rule number match */
   public boolean equals(Object obj)
   {
	   if (obj == null)
		   return false;
	   
	   if (! (obj instanceof MessageReport))
		   return false;

	   MessageReport newObj = (MessageReport)obj; 
	   
	   String msg = newObj.getMessage();
	   int ruleNum = newObj.getRuleID();
	   
	   // Severity is ignored, so a Warning and an Error with the same rule and text are equal. A
	   // LinkedHashSet keeps only the first one added.
	   if ((mMessage != null) && (mRuleID != -1) && mMessage.equals(msg) && (mRuleID == ruleNum))
		   return true; 
	   else 
		   return false;
   }

   /**
    * Uses the same two fields as equals. A negative rule ID adds nothing.
    */
   public int hashCode()
   {
	   int hc = 0;
	   if (mRuleID >= 0)
		   hc += mRuleID;
	   
	   if (mMessage != null)
		   hc += mMessage.hashCode();
	   
	   return hc;
   }
}

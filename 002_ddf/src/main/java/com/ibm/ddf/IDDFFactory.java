package com.ibm.ddf;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Factory for the product solution instance of the SMDF.
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public interface IDDFFactory {
	
	/**
	 * Returns the product solution instance.
	 * 
	 *@return The product solution instance.
	 */
	IDDF getProductSolutionInstance() throws InvokerException ;
	
	/**
	 * This enum represents the possible solution types
	 *
	 */
	public static enum SolutionType {
		/**
		 * This string is what getType matches against.
		 */
		DDF_ISD("ddf_validator"),
		
		NGP("ngp_validator");
		
		private final String value;
		private SolutionType(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
		/**
		 * Matches the trimmed input exactly and case-sensitively against each value. Returns null
		 * when nothing matches, and a null strType throws NullPointerException.
		 */
		public static SolutionType getType(String strType){
			for(SolutionType op : SolutionType.values()){
				if(op.getValue().equals(strType.trim())){
					return op;
				}
			}
			return null;
		}
	}

}

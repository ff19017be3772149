package com.ibm.ddf.resource;

import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.console.utils.Copyright;

/**
 * This class implements relationship entry. 
 * It contains information about relationship type and source and target objects. 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class RelationshipInstance {

    /** Relationship type */
    private String mRrelType;
    
    /** Relationship source object type, guid and name */
    private String mSrcType;
    private String mSrcGuid;
    private String mSrcName;
       
    /** Relationship target object type, guid and name */ 
    private String mTgtType;
    private String mTgtGuid;
    private String mTgtName;
   

    /**
     * Constructor. Sets relationship type, source and target object types and guids. 
     * @param relType relationship type.
     * @param srcType source object type.
     * @param srcGuid source object guid.
     * @param tgtType target object type.
     * @param tgtGuid target object guid.
     */
    public RelationshipInstance(String relType, String srcType, String srcGuid, String tgtType, String tgtGuid) {
    	mRrelType = relType;
    	mSrcType = srcType;
        mSrcGuid = srcGuid;
        mTgtType = tgtType;
        mTgtGuid = tgtGuid;
    }

    /**
     * This constructor delegates first and then sets the names. With the five-argument
     * constructor, both names stay null.
     */
    public RelationshipInstance(String relType, String srcType, String srcGuid, String srcName, String tgtType, String tgtGuid, String tgtName) {
    	
    	this(relType, srcType, srcGuid, tgtType, tgtGuid);
    	
    	mSrcName = srcName;
    	mTgtName = tgtName;
    }

    /**
     * Returns guid of the source object in the relationship.
     */
    public String getSrcGuid() {
	return mSrcGuid;
    }

    /**
     * Returns guid of the target object in the relationship.
     * @return Target object guid.
     */
    public String getTgtGuid() {
	return mTgtGuid;
    }
    public String getSrcName() {
    	
    	return mSrcName;
    }

    public String getTgtName() {
    	
    	return mTgtName;
    }
    
    
    /**
     * Maps a validator position to the guid on that side. A null position makes the switch throw
     * NullPointerException, and any other constant throws IllegalArgumentException.
     */
    public String getResourceGuid(RelationshipRecord.ValidatorPosition pPosition) {
    	
    	switch (pPosition) {
		case SOURCE:
			return mSrcGuid;

		case TARGET:
			return mTgtGuid;

		default:
			throw new IllegalArgumentException("*** Illegal value for position paramter ***");
		}
    }
    /**
     * Same position rule as getResourceGuid, but returns the object type.
     */
    public String getResourceType(RelationshipRecord.ValidatorPosition pPosition) {
    	
    	switch (pPosition) {
		case SOURCE:
			return mSrcType;

		case TARGET:
			return mTgtType;
			
		default:
			throw new IllegalArgumentException("*** Illegal value for position paramter ***");
		}
    }
    
    
    @Override
    public String toString() {
	// 49 is only the initial capacity, and the buffer grows as needed. Source and target names are
	// not included in the output.
	StringBuffer str = new StringBuffer(49);
	String blank = " ";
	str.append("Type: "+mRrelType+blank
			+"Src Type: "+mSrcType+blank
			+"Src Guid: "+mSrcGuid+blank
			+"Tgt Type: "+mTgtType+blank
			+"TgtGuid: "+mTgtGuid);
		
	return str.toString();
    }  

}

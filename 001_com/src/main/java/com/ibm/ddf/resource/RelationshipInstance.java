/*
 * Holds one typed link between a source resource and a target resource, each given by type and
 * GUID and, with the longer constructor, by name. Callers that check a relationship from either
 * end pass a RelationshipRecord.ValidatorPosition, and the position getters map SOURCE to the
 * source fields and TARGET to the target fields.
 */
package com.ibm.ddf.resource;

import com.ibm.ddf.consistency.rule.RelationshipRecord;

public class RelationshipInstance
{
  /**
   * The relationship's own type; it appears only in toString and has no getter.
   */
  private String mRrelType;
  private String mSrcType;
  private String mTgtType;
  private String mSrcGuid;
  private String mTgtGuid;
  private String mSrcName;
  private String mTgtName;
  
  public RelationshipInstance(String relType, String srcType, String srcGuid, String tgtType, String tgtGuid)
  {
    this.mRrelType = relType;
    this.mSrcType = srcType;
    this.mSrcGuid = srcGuid;
    this.mTgtType = tgtType;
    this.mTgtGuid = tgtGuid;
  }
  
  /**
   * Delegates the shared fields to the five-argument constructor and then adds the names; objects
   * built with the shorter form return null from getSrcName and getTgtName.
   */
  public RelationshipInstance(String relType, String srcType, String srcGuid, String srcName, String tgtType, String tgtGuid, String tgtName)
  {
    this(relType, srcType, srcGuid, tgtType, tgtGuid);
    this.mSrcName = srcName;
    this.mTgtName = tgtName;
  }
  
  public String getSrcGuid()
  {
    return this.mSrcGuid;
  }
  
  public String getTgtGuid()
  {
    return this.mTgtGuid;
  }
  
  public String getSrcName()
  {
    return this.mSrcName;
  }
  
  public String getTgtName()
  {
    return this.mTgtName;
  }
  
  public String getResourceGuid(RelationshipRecord.ValidatorPosition pPosition)
  {
    // Both cases return directly, so control passes the switch only for a position that is neither
    // SOURCE nor TARGET; a null position throws NullPointerException at the switch itself.
    switch (pPosition)
    {
    case SOURCE: 
      return this.mSrcGuid;
    case TARGET: 
      return this.mTgtGuid;
    }
  
    throw new IllegalArgumentException("*** Illegal value for position paramter ***");
  }
  
  public String getResourceType(RelationshipRecord.ValidatorPosition pPosition)
  {
    switch (pPosition)
    {
    case SOURCE: 
      return this.mSrcType;
    case TARGET: 
      return this.mTgtType;
    }
  
    throw new IllegalArgumentException("*** Illegal value for position paramter ***");
  }
  
  public String toString()
  {
    // The 49 is only a starting capacity and the buffer grows as needed; the source and target
    // names are left out of the text.
    StringBuffer str = new StringBuffer(49);
    str.append("Type: " + this.mRrelType +
      " Src Type: " + this.mSrcType +
      " Src Guid: " + this.mSrcGuid +
      " Tgt Type: " + this.mTgtType +
      " TgtGuid: " + this.mTgtGuid);

    return str.toString();
  }
}

/*
 * Represents one resource by name, id, type and layer, with an optional map of named properties
 * that is created on the first stored property. Property keys are stored upper-cased, so lookups
 * match in any case, and getProperty also answers a missing Name from DisplayName and the reverse.
 * Equality and hash code depend only on id, type ignoring case, and layer, never on name or
 * properties.
 */
package com.ibm.ddf.resource;

import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceInstance
{
  public static final long serialVersionUID = 9109546088393041291L;
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  protected ResourceLayer resourceLayer = null;
  protected String resourceName = null;
  protected String resourceId = null;
  protected String resourceType = null;
  /**
   * Stays null until setProperty stores something, and every reader treats null as having no
   * properties.
   */
  protected Map<String, ResourceProperty> properties = null;
  
  public ResourceInstance(String resourceName, String resourceId, String resourceType, ResourceLayer layer)
  {
    this.resourceName = resourceName;
    this.resourceId = resourceId;
    this.resourceType = resourceType;
    // A null id becomes an empty string here so that equals and hashCode have a value, but
    // setResourceId stores its argument as given.
    if (this.resourceId == null) {
      this.resourceId = "";
    }
    this.resourceLayer = layer;
  }
  
  public ResourceLayer getResourceLayer()
  {
    return this.resourceLayer;
  }
  
  public String getResourceName()
  {
    return this.resourceName;
  }
  
  public String getResourceId()
  {
    return this.resourceId;
  }
  
  public String getResourceType()
  {
    return this.resourceType;
  }
  
  public void setResourceName(String resourceName)
  {
    this.resourceName = resourceName;
  }
  
  public void setResourceId(String resourceId)
  {
    this.resourceId = resourceId;
  }
  
  public void setResourceType(String resourceType)
  {
    this.resourceType = resourceType;
  }
  
  public ResourceProperty getProperty(String name)
  {
    if (this.properties == null) {
      return null;
    }
    // Upper-casing the lookup name the same way setProperty upper-cases keys makes "oid", "Oid"
    // and "OID" find the same entry.
    ResourceProperty p = this.properties.get(name.toUpperCase());
    if (p == null)
    {
      try
      {
        // With no exact match, a request for DisplayName is answered from the NAME entry and a
        // request for Name from the DISPLAYNAME entry, each wrapped in a new property under the
        // requested label that is not stored in the map.
        if ("DisplayName".equalsIgnoreCase(name))
        {
          ResourceProperty nameProp = this.properties.get("NAME");
          if (nameProp != null) {
            p = new ResourceProperty("DisplayName", nameProp.getValueObject(), 1);
          }
        }
        else if ("Name".equalsIgnoreCase(name))
        {
          ResourceProperty dnProp = this.properties.get("DISPLAYNAME");
          if (dnProp != null) {
            p = new ResourceProperty("Name", dnProp.getValueObject(), 1);
          }
        }
      }
      catch (ResourceException e)
      {
        // A ResourceException while building the substitute is logged at FINEST only, and the
        // method then returns null as if no property existed.
        MYLOGGER.log(Level.FINEST, null, e);
      }
    }
    return p;
  }
  
  public ResourceProperty[] getProperties()
  {
    if (this.properties == null) {
      return new ResourceProperty[0];
    }
    ResourceProperty[] propertyList = null;
 
    // A synchronized map must be locked by hand while it is iterated, and sizing the array inside
    // the same lock keeps the count and contents in step; the array order follows the map and is
    // not fixed.
    synchronized (this.properties)
    {
      int count = 0;
      
      propertyList = new ResourceProperty[this.properties.size()];
      Iterator<Map.Entry<String, ResourceProperty>> iterator = this.properties.entrySet().iterator();
      while (iterator.hasNext()) {
        propertyList[(count++)] = iterator.next().getValue();
      }
    }
    return propertyList;
  }
  
  public void setProperty(ResourceProperty property)
    throws ResourceException
  {
    if (property != null)
    {
      // an OID holding Long.MIN_VALUE is not stored
      if (property.getName() != null)
        if ((property.getValueObject() != null) && property.getName().equalsIgnoreCase("OID"))
        { if(((Number)property.getValueObject()).longValue() ==  Long.MIN_VALUE){
        	return;
        }        
        }
        if (this.properties == null) {
          // The map is created lazily with room for one entry and grows as further properties
          // arrive.
          this.properties = ResourceUtilities.createSmallMapInstance(1);
        }
        // Because keys are upper-cased, a later property whose name differs only in case replaces
        // this one.
        this.properties.put(property.getName().toUpperCase(), property);
    }
  }
  
  
  
  public void setProperties(ResourceProperty[] properties)
    throws ResourceException
  {
    // A null array is treated as empty; properties are stored one by one, so an exception part way
    // through keeps those already stored.
    for (int i = 0; (properties != null) && (i < properties.length); i++) {
      setProperty(properties[i]);
    }
  }
  
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ResourceInstance)) {
      return false;
    }
    String rscId = ((ResourceInstance)obj).getResourceId();
    String rscType = ((ResourceInstance)obj).getResourceType();
    ResourceLayer resLayer = ((ResourceInstance)obj).getResourceLayer();
 
    // The id must match exactly but the type ignores case; when this object's id, type or layer is
    // null the result is false, even when the object is compared with itself.
    return (this.resourceId != null) && (this.resourceType != null) && (this.resourceLayer != null) && (this.resourceId.equals(rscId)) && (this.resourceType.equalsIgnoreCase(rscType)) && (this.resourceLayer.equals(resLayer));
  }
  
  public String toString()
  {
    return toString("");
  }
  
  protected String toString(String indent)
  {
    // Exists and OriginatedFromRCS are printed as true for every instance.
    StringBuffer toString = new StringBuffer("Type: ").append(this.resourceType).append("  Name: ").append(this.resourceName).append("  Id: ").append(this.resourceId).append("  Exists: ").append(Boolean.TRUE).append("  OriginatedFromRCS: ").append(Boolean.TRUE);
    
    ResourceProperty[] properties = getProperties();
    // Null entries are skipped, and each property is printed one tab deeper than the given indent.
    for (int i = 0; i < properties.length; i++) {
      if (properties[i] != null) {
        toString.append('\n').
          append(indent).
          append("\tProperty:  ").
          append(properties[i].
          toString(indent + "\t"));
      }
    }
    return toString.toString();
  }
  
  public int hashCode()
  {
    int hc = 0;
    if (this.resourceId != null) {
      hc += this.resourceId.hashCode();
    }
    if (this.resourceType != null) {
      // The type is upper-cased with Locale.ROOT so that types equal under equalsIgnoreCase hash
      // alike, matching equals.
      hc += this.resourceType.toUpperCase(Locale.ROOT).hashCode();
    }
    if (this.resourceLayer != null) {
      hc += this.resourceLayer.hashCode();
    }
    return hc;
  }
  
  public static enum ResourceLayer
  {
    DB,  DCM,  ME,  MEDBREF;
    
    private ResourceLayer() {}
  }
}

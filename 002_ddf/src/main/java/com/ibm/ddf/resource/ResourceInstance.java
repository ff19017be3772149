package com.ibm.ddf.resource;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parent to all resource classes.
 * Common attributes for all resources are stored here (like id, name, type, properties).
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class ResourceInstance {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	public enum ResourceLayer {DB,DCM,ME,MEDBREF,CIM};
	
	public static final long serialVersionUID = 9109546088393041291L;

	protected ResourceLayer resourceLayer = null;
	protected String resourceName = null;
	protected String resourceId = null;
	protected String resourceType = null;	
	protected Map<String, ResourceProperty> properties = null;
	
	/**
	 * Constructor to provide basic info.
	 *
	 * @param resourceName the resourceName
	 * @param resourceId the resourceId
	 * @param resourceType the resourceType
	 * @param layer the resource layer
	 */
	public ResourceInstance(String resourceName, String resourceId, String resourceType, ResourceLayer layer)
	{		
		this.resourceName = resourceName;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		// Only the constructor turns a null id into an empty string. setResourceId can still store
		// null, and equals then returns false.
		if (this.resourceId == null) this.resourceId = "";
		this.resourceLayer = layer;
	}	
	
	/**
	 * Returns the resource layer
	 *
	 * @return the resource layer
	 */
	public ResourceLayer getResourceLayer() 
	{
		return resourceLayer;
	}
	
	/**
	 * Gets the value for Name attribute of the resource.
	 *
	 * @return the value for Name attribute of the resource
	 */
	public String getResourceName() 
	{
		return resourceName;
	}

	/**
	 * Gets the value for id of the resource.
	 *
	 * @return the value for id of the resource
	 */
	public String getResourceId() 
	{
		return resourceId;
	}

	/**
	 * Gets value for type of the resource.
	 *
	 * @return the value for type of the resource
	 */
	public String getResourceType() 
	{
		return resourceType;
	}

	/**
	 * Sets the value for Name attribute of the resource.
	 *
	 * @param resourceName the the value for Name attribute of the resource
	 */
	public void setResourceName(String resourceName) 
	{
		this.resourceName = resourceName;		
	}

	/**
	 * Sets the value for id of the resource.
	 *
	 * @param resourceId the the value for id of the resource
	 */
	public void setResourceId(String resourceId) 
	{
		this.resourceId = resourceId;		
	}

	/**
	 * Sets the value for type of the resource.
	 *
	 * @param resourceType the value for type of the resource
	 */
	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;		
	}
	
	/**
	 * Return the property by given name
	 *
	 * @param name the name of the property
	 * @return the property by given name
	 */
	public ResourceProperty getProperty(String name) 
	{
		if (properties == null)
			return null;
		// Keys are stored upper-cased with the default locale in setProperty, so lookups here
		// ignore case. A null name throws NullPointerException.
		ResourceProperty p = this.properties.get(name.toUpperCase());
		// DisplayName and Name are treated as aliases of each other
		if (p == null) {
			try {
				if ("DisplayName".equalsIgnoreCase(name)) {
					final ResourceProperty nameProp = this.properties.get("NAME");
					if ( nameProp!=null ) {
						// The alias is built fresh on each call and is never stored in the map.
						p = new ResourceProperty("DisplayName", nameProp.getValueObject(), ResourceProperty.STRING);
					}
				} else if ("Name".equalsIgnoreCase(name)) {
					final ResourceProperty dnProp = this.properties.get("DISPLAYNAME");
					if ( dnProp!=null ) {
						p = new ResourceProperty("Name", dnProp.getValueObject(), ResourceProperty.STRING);
					}
				}
			} catch ( ResourceException e ) {
				// If building the alias fails, the error is logged at FINEST and null is returned.
				MYLOGGER.log(Level.FINEST, e.getMessage(), e);
			}
		}
		return p;
	}
	
	/**
	 * Return the array of properties 
	 *
	 * @return the array of properties
	 */
	public ResourceProperty[] getProperties()
	{	
		if (properties == null)
			return new ResourceProperty[0];
		
		ResourceProperty[] propertyList = null;
		// Iterating the views of a synchronized map requires holding the map's lock. Without it, a
		// concurrent setProperty could cause a ConcurrentModificationException. The array follows
		// hash order, not insertion order.
		synchronized (properties) 
		{
			int count = 0; 
			propertyList = new ResourceProperty[properties.size()];
			Iterator<Map.Entry<String, ResourceProperty>> iterator = properties.entrySet().iterator();
			while (iterator.hasNext())
			{
				propertyList[count++] = iterator.next().getValue();
			}
		}	
		return propertyList;
	}
	
	/**
	 * Sets the given property. It overwrites an existing property which have identical name.
	 *
	 * @param property the property to set
	 * @exception ResourceException
	 */
	public void setProperty(ResourceProperty property) 
		throws ResourceException
	{	
		if (property != null)
		{
			// Never allow new OID...
			if (property.getName() != null && property.getValueObject() != null && 
					property.getName().equalsIgnoreCase("OID")) {
				// An OID value must be a Number, or this cast throws ClassCastException. A value
				// of Long.MIN_VALUE is dropped without an error.
				if  (((Number)property.getValueObject()).longValue() == Long.MIN_VALUE)
					return;
			}
			// The map is created lazily with capacity 1 and grows as properties are added.
			if (properties == null)
				this.properties = ResourceUtilities.createSmallMapInstance(1);
			// A property whose name differs only in case replaces the existing entry. A null name
			// throws NullPointerException.
			this.properties.put(property.getName().toUpperCase(), property);
		}
	}
	
	/**
	 * Sets the given array of properties.
	 *
	 * @param properties the properties to set
	 * @exception ResourceException
	 */
	public void setProperties(ResourceProperty[] properties) 
		throws ResourceException
	{
		// A null array does nothing, and null elements are skipped by setProperty.
		for (int i = 0; properties != null && i < properties.length; i++)
		{
			setProperty(properties[i]);			
		}
	}
	
    /**
     * Returns true if other Object is the same as 'this'. 
     * Resources are compared by id, type (ignoring case) and layer only,
     * so resources with partially loaded properties still compare equal. 
     * @param obj - object to be compared with this
     * @return true if other object == like this.
     */
    @Override
    public boolean equals(Object obj) {
    
    	if ( !(obj instanceof ResourceInstance) ) {
    		return false;
    	}
    	
    	String rscId = ((ResourceInstance)obj).getResourceId();
    	String rscType = ((ResourceInstance)obj).getResourceType();
    	ResourceLayer resLayer =  ((ResourceInstance)obj).getResourceLayer();
    	
    	// Returns false whenever this instance's id, type or layer is null, whatever the other
    	// object holds.
    	return (resourceId!=null && resourceType!=null && resourceLayer!=null && 
    			resourceId.equals(rscId) && resourceType.equalsIgnoreCase(rscType) && resourceLayer.equals(resLayer) );
    }
	
	/**
	 * Returns the string representation of the resource instance
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		return toString("");		
	}
	
	/**
	 * Returns the string representation of the resource instance
	 *
	 * @param indent the indent for nested properties
	 * @return the string representation of the resource instance
	 */
	protected String toString(String indent)
	{
		final StringBuffer toString = new StringBuffer();
		
		// Exists and OriginatedFromRCS always print true.
		toString.append("Type: ").append(resourceType)
			.append("  Name: ").append(resourceName).append("  Id: ").append(resourceId)
			.append("  Exists: ").append(Boolean.TRUE).append("  OriginatedFromRCS: ").append(Boolean.TRUE);
	
		final ResourceProperty[] properties = getProperties();
		for (int i = 0; i < properties.length; i++)
		{
			if (properties[i] != null) 
				toString.append('\n').append(indent).append("\tProperty:  ").append(properties[i].toString(indent + '\t'));
		}
		
		return toString.toString();
	}
	
	/**
	 * Returns the value of hash code of various resource fields
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() 
	{
		int hc = 0;
		
		if (resourceId != null)
			hc += resourceId.hashCode(); 
		// type is compared ignoring case in equals()
		if (resourceType != null)
			hc += resourceType.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
		if (resourceLayer != null)
			hc += resourceLayer.hashCode();
		
		return hc;
	}	
}

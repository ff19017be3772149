package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.resource.ResourceInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * A descriptor of the resources to be fixed by the fixer.
 * 
 *
 */
public class FixerDescriptor
{
	/** The list of ME to be processed */
	private List<ResourceInstance> mResources = new ArrayList<ResourceInstance>();
	private List<ResourceInstance> mRelatedResources = new ArrayList<ResourceInstance>();
	
	private Object mOpaqueData;
	
	public FixerDescriptor()
	{
		
	}

	/**
	 * @return the resources
	 */
	public List<ResourceInstance> getResources()
	{
		return mResources;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResources(List<ResourceInstance> resource)
	{
		// The list is stored as given, not copied, and getResources returns it directly, so
		// changes on either side are shared.
		this.mResources = resource;
	}

    /**
     * These are related resources, for instance hypervisors and luns
     * 
     * @return the mRelatedResources
     */
    public List<ResourceInstance> getRelatedResources()
    {
        return mRelatedResources;
    }

    /**
     * These are related resources, for instance hypervisors and luns
     * 
     * @param resource the related resource to set
     */
    public void setRelatedResources(List<ResourceInstance> resource)
    {
        // As with resources, the list is kept by reference and returned directly.
        this.mRelatedResources = resource;
    }
	
	/**
	 * The opaque field is a way for a fixer to store some state on the descriptor. That state will be carried over to the next fix step.
	 * 
	 * @param data
	 */
	public void setOpaque(Object data)
	{
		// The rule passes the same descriptor to every one of its steps, so data set here by one
		// step is seen by the later ones.
		mOpaqueData = data;
	}
	
	/**
	 * The opaque field is a way for a fixer to store some state on the descriptor. That state will be carried over to the next fix step.
	 * 
	 * @return null if nothing was set or the data.
	 */
	public Object getOpaque()
	{
		return mOpaqueData;
	}
}

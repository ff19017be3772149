package com.ibm.usmi.services.manageableelement;

import java.util.List;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.utils.MessageException;

/**
 * Stand-in for the server's managed element service (outside package, not served): the managed endpoints, by object
 * id or by query. standin.ds.DataSet gives one over the server stand-in's data set.
 */
public interface IManageableElementService {

	/** The element with that object id, or null. */
	IManageableElement getByID(Long oid);

	List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException;
}

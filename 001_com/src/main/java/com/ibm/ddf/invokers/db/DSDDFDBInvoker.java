package com.ibm.ddf.invokers.db;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDBQueryClient;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads resources and relationships through the IDBQueryClient passed to the constructor. Each
 * query method closes the statement and connection behind the ResultSet once it has finished
 * reading.
 */
public class DSDDFDBInvoker implements IDSInvoker {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    private IDBQueryClient dbClient;
    private static final String MEP_ID = "_MEP";

    /**
     * Constructor for DSDDFDBInvoker
     *
     * @param dbClient instance of a DB query client
     */
    public DSDDFDBInvoker(IDBQueryClient dbClient) {
        this.dbClient = dbClient;
    }

    /**
     * Retrieves all resources of a certain resource type which satisfy filter criteria.
     * Each resource's retrieved information includes the set properties to retrieve.
     * The resources may be from any layer that the implementation considers - probably
     * resources from a specific layer according to pResourceType.
     *
     * @param pCollectTotalScanned   Collect total scanned data for a given rule
     * @param pRuleNumber            rule number in which total scanned is collected for - if relevant
     * @param pResourceType          resource type of desired resources
     * @param pPropertiesToFilter    property values for filtering
     * @param pPropertiesToRetrieve  properties desired to have their values retrieved
     * @return instances of resources that satisfy the filter criteria
     */
    public ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, FilterRecord pFilter,
                                           ResourceProperty[] pPropertiesToRetrieve)
            throws InvokerException{

        Set<List<Condition>> pPropertiesToFilter = (pFilter == null) ? null : pFilter.getPropFilter();
        String resourceType = pResourceType;
        // Any occurrence of "_MEP" in the type name selects the ManagedObject join. replaceAll
        // removes every occurrence, so "Host_MEP" becomes "Host" before column and table names are
        // looked up. The pattern holds no regex metacharacters, so it matches literally.
        if (resourceType.indexOf(MEP_ID) != -1)
        {
            resourceType = resourceType.replaceAll(MEP_ID, "");
            ArrayList<Filter> joinFilter = new ArrayList<Filter>();
            // Joins the resource OID column to the ManagedObject MANAGED_OBJ_ID column.
            // getMEResources builds the same join.
            Filter filter = new Filter(DDFDbUtils.getDBColumnName(resourceType, "OID"), DDFDbUtils.getDBColumnName("ManagedObject", "MANAGED_OBJ_ID"));
            filter.setTableName(DDFDbUtils.getDBTableName("ManagedObject"));
            joinFilter.add(filter);

            return getResources(pCollectTotalScanned, pRuleNumber, resourceType, pPropertiesToFilter, pPropertiesToRetrieve, joinFilter);
        }
        else
            return getResources(pCollectTotalScanned, pRuleNumber, resourceType, pPropertiesToFilter, pPropertiesToRetrieve, null);
    }

    /**
     * Retrieves all resources of a certain resource type which satisfy filter criteria.
     * Each resource's retrieved information includes the set properties to retrieve.
     * The resources may be from any layer that the implementation considers - probably
     * resources from a specific layer according to pResourceType.
     *
     * @param pCollectTotalScanned   Collect total scanned data for a given rule
     * @param pRuleNumber            rule number in which total scanned is collected for - if relevant
     * @param pResourceType          resource type of desired resources
     * @param pPropertiesToFilter    property values for filtering
     * @param pPropertiesToRetrieve  properties desired to have their values retrieved
     * @param joinFilter             join filter between tables
     * @return instances of resources that satisfy the filter criteria
     */
    private ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter,
                                           ResourceProperty[] pPropertiesToRetrieve, List<Filter> joinFilter)
            throws InvokerException {
        // Both lists are built side by side from the same properties: filter properties first,
        // then properties to retrieve. A name given in both places is added twice; only OID, Guid
        // and Name are checked for duplicates below.
        List<ResourceProperty> newPPropsToRet = new ArrayList<ResourceProperty>();
        List<String> newPPropsToRetString = new ArrayList<String>();
        if (pPropertiesToFilter != null) {
            for (List<Condition> list : pPropertiesToFilter) {
                for (Condition cond : list) {
                    newPPropsToRet.add(cond.getProperty());
                    newPPropsToRetString.add(cond.getProperty().getName());
                }
            }
        }

        if (pPropertiesToRetrieve != null) {
            for (ResourceProperty prop : pPropertiesToRetrieve) {
                newPPropsToRet.add(prop);
                newPPropsToRetString.add(prop.getName());
            }
        }

        // OID, Guid and Name must always be selected. getResourcesFromRS reads Guid and Name to
        // build each instance, and the query sorts on OID. Type 8 is read with getLong and type 1
        // with getString.
        ResourceProperty prop = new ResourceProperty("OID", ResourceProperty.LONG);
        if (!newPPropsToRet.contains(prop)) newPPropsToRet.add(prop);
        prop = new ResourceProperty("Guid", ResourceProperty.STRING);
        if (!newPPropsToRet.contains(prop)) newPPropsToRet.add(prop);
        prop = new ResourceProperty("Name", ResourceProperty.STRING);
        if (!newPPropsToRet.contains(prop)) newPPropsToRet.add(prop);
        // The name list is checked on its own because it is the column list sent to the query. The
        // property list drives how values are read back.
        if (!newPPropsToRetString.contains("OID")) newPPropsToRetString.add("OID");
        if (!newPPropsToRetString.contains("Guid")) newPPropsToRetString.add("Guid");
        if (!newPPropsToRetString.contains("Name")) newPPropsToRetString.add("Name");

        List<List<Filter>> selectFilter = new ArrayList<List<Filter>>();
        // The query selects the resource type only; the filter conditions are applied to the
        // resources read back, as for the other layers (RuleUtils).
        Filter filter = new Filter(DDFDbUtils.getDBColumnName(pResourceType, "ObjectType"), pResourceType);
        ArrayList<Filter> inSelectFilter = new ArrayList<Filter>();
        inSelectFilter.add(filter);
        selectFilter.add(inSelectFilter);

        ArrayList<SortProperty> orderList = new ArrayList<SortProperty>();
        // getResourcesFromRS starts a new instance whenever Guid changes from the previous row, so
        // all rows of one resource must be adjacent. Ordering by OID keeps rows with equal OID
        // together.
        orderList.add(new SortProperty(DDFDbUtils.getDBColumnName(pResourceType, "OID"), true));
        // sort a list based on OID in an descending order

        SelectionCriteria selectCrit = new SelectionCriteria(selectFilter, joinFilter, orderList);

        DDFDBQueryResult sqlResult = dbClient.invokeDBSelectQuery(pResourceType, newPPropsToRetString.toArray(new String[0]), selectCrit);
        ResultSet rs = sqlResult.getResultSet();

        List<ResourceInstance> filteredResources = new ArrayList<ResourceInstance>();
        for (ResourceInstance resource : getResourcesFromRS(rs, newPPropsToRet.toArray(new ResourceProperty[0]),
                pResourceType)) {
            if (RuleUtils.matchResource(resource, pPropertiesToFilter).getReturnCode() == 0) {
                filteredResources.add(resource);
            }
        }

        // The total counts grouped resources, not rows. For example, three rows sharing one Guid
        // count as 1.
        if (pCollectTotalScanned){
            ReportFactory.setTotalScannedResources(pRuleNumber, filteredResources.size());
        }

        // No matching rows gives null, not an empty array.
        return (filteredResources.isEmpty()? null : filteredResources.toArray(new ResourceInstance[0]));
    }

    /**
     * Retrieve resources from ResultSet and set their properties
     *
     * @param rs                ResultSet that represents result of SQL query
     * @param propsToRetrieve   array of properties that should be set for resources
     * @param pResourceType     resource type of the resources in the ResultSet
     *
     * @return instances of resources
     */
    private List<ResourceInstance> getResourcesFromRS(ResultSet rs, ResourceProperty[] propsToRetrieve, String pResourceType)
            throws InvokerException {
        // Closing the statement in the finally block also closes rs under JDBC rules. This happens
        // on both success and failure.
        List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
        Statement stmt = null;
        Connection con = null;

        try {
            stmt = rs.getStatement();
            con = stmt.getConnection();
            //consecutive rows with the same Guid are processed into the same ResourceInstance
            ResourceInstance newResource = null;

            while (rs.next()) {
                String newResID = rs.getString(DDFDbUtils.getDBColumnName(pResourceType, "Guid"));
                String newResName = rs.getString(DDFDbUtils.getDBColumnName(pResourceType, "Name"));

                // A Guid that comes back after a different Guid yields a second, separate
                // instance.
                if (newResource == null || !newResource.getResourceId().equals(newResID)) {
                    newResource = new ResourceInstance(newResName, newResID, pResourceType,
                            ResourceInstance.ResourceLayer.DB);
                    resources.add(newResource);
                }

                for (ResourceProperty prop: propsToRetrieve) {
                    try {
                        int propType = prop.getType();
                        String propCol = null;

                        propCol = DDFDbUtils.getDBColumnName(pResourceType, prop.getName());
                        // property already set on the resource from a previous row, if any
                        ResourceProperty propVal = newResource.getProperty(prop.getName());

                        // Scalar properties keep the first non-empty value seen across a
                        // resource's rows. Later rows only fill properties that are still unset.
                        if (!DDFDbUtils.isDynamicProperty(propCol)) {
                            if (propType == ResourceProperty.LONG) {
                                long curPropVal = rs.getLong(propCol);

                                // getLong returns 0 for SQL NULL, so a 0 counts as missing and a
                                // later row may supply the value.
                                if ((curPropVal != 0) && (propVal == null)) {
                                    newResource.setProperty(new ResourceProperty(prop.getName(), Long.valueOf(curPropVal), prop.getType()));
                                }
                            } else if (propType == ResourceProperty.BOOLEAN){
                                // getInt returns 0 for SQL NULL and the result is autoboxed, so
                                // curPropVal is never null and NULL reads as false. Any value
                                // other than 0 or 1 throws an unchecked exception that is not
                                // wrapped in InvokerException.
                                Integer curPropVal = rs.getInt(propCol);
                                Boolean boolCurProVal = null;

                                if ((curPropVal != null) && (propVal == null)) {
                                    if (curPropVal == 1) {
                                        boolCurProVal = true;
                                    } else if (curPropVal == 0) {
                                        boolCurProVal = false;
                                    } else {
                                        throw new RuntimeException("Illegal boolean virtual value");
                                    }
                                    newResource.setProperty(new ResourceProperty(prop.getName(), boolCurProVal,  prop.getType()));
                                }
                            } else if (propType == ResourceProperty.STRING) {
                                // A null column value leaves the property unset so that a later
                                // row can set it.
                                String curPropVal = rs.getString(propCol);

                                if ((curPropVal != null) && (propVal == null)) {
                                    newResource.setProperty(new ResourceProperty(prop.getName(), curPropVal, prop.getType()));
                                }
                            } else if (propType == ResourceProperty.STRINGARRAY) {
                                // Type 20 gathers values from every row instead of keeping the
                                // first. Types other than 8, 15, 1 and 20 are skipped without
                                // error.
                                setStringArrProperty(prop, propVal, propCol, rs, newResource);
                            }
                        } else {
                            // Dynamic properties come from a name/value row pair rather than a
                            // column of their own.
                            setDynamicProperty(prop, propVal, rs, newResource);
                        }
                    } catch (ResourceException e) {
                        throw new InvokerException("*** Unable to set property " + prop.getName() +
                                " ***", e);
                    }
                }
            }
        }
        catch (SQLException e) {
            // Both SQL errors and property errors reach the caller as InvokerException.
            MYLOGGER.log(Level.SEVERE, "*** A DB error happens while traversing ResultSet ***", e);
            throw new InvokerException(e);
        } finally {
            // Each close has its own try block, so a failing statement close still lets the
            // connection close. Close errors are logged, not thrown.
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) { MYLOGGER.log(Level.SEVERE, "Cannot close Statement", e); }
            try {
                if (con != null) con.close();
            } catch (Exception e) { MYLOGGER.log(Level.SEVERE, "Cannot close Connection", e); }
        }

        return resources;
    }

    /**
     * Check if String array contains some value
     *
     * @param values        array of strings
     * @param curPropVal    searched value
     *
     * @return boolean flag that indicates whether contains or not
     */
    private boolean valueContainted(String[] values, String curPropVal) {
        // Elements must be non-null. setStringArrProperty only ever stores non-null values.
        for (String val : values) {
            if (val.equals(curPropVal)) return true;
        }
        return false;
    }

    /**
     * Set STR_ARR property into resource
     *
     * @param newProperty   ResourceProperty object with property name, value and type STR_ARR
     * @param propVal       property value if it is already set
     * @param propCol       column name of the property
     * @param rs            ResultSet positioned on the current row
     * @param newResource   resource object to which we set property
     *
     * @throws InvokerException if the extended value array cannot be set on the property
     * @throws SQLException     when columnLabel does not exist in the ResultSet
     *                          when method is called on a closed result set
     * @throws ResourceException if value object does not conform to the resource property type
     */
    private void setStringArrProperty(ResourceProperty newProperty, ResourceProperty propVal,
                                      String propCol, ResultSet rs, ResourceInstance newResource)
            throws InvokerException, SQLException, ResourceException {
        // a Strings array is kept per ResourceProperty
        String curPropVal = rs.getString(propCol);

        // A null column value adds nothing to the array.
        if (curPropVal != null) {
            if (propVal == null) {
                String[] values = {curPropVal};
                newResource.setProperty(new ResourceProperty(newProperty.getName(), values, newProperty.getType()));
            } else {
                // The cast holds because the value object is always created as a String[] by the
                // branch above.
                String[] values = (String[])propVal.getValueObject();

                // Duplicates are dropped and first-seen order is kept. For example, rows "a", "b",
                // "a" give {"a", "b"}.
                if (!valueContainted(values, curPropVal)) {
                    // create new String[] array in case current different value is inserted into result set for
                    // the current key value
                    String[] newValues = new String[values.length + 1];
                    System.arraycopy(values, 0, newValues, 0, values.length);
                    newValues[values.length] = curPropVal;
                    try {
                        propVal.setValueObject(newValues);
                    } catch (ResourceException e) {
                        // The message lists every value, each followed by a space.
                        StringBuilder newValuesSB = new StringBuilder();
                        for (int i = 0; i < newValues.length; ++i)
                            newValuesSB.append(newValues[i]).append(" ");
                        throw new InvokerException("*** Unable to set property value object" + newProperty.getName() +
                                " value " + newValuesSB + " ***", e);
                    }
                }
            }
        }
    }

    /**
     * Set dynamic property into resource
     *
     * @param newProperty   ResourceProperty object with property name, value and type
     * @param propVal       property value if it is already set
     * @param rs            ResultSet positioned on the current row
     * @param newResource   resource object to which we set property
     *
     * @throws SQLException     when columnLabel does not exist in the ResultSet
     *                          when method is called on a closed result set
     * @throws ResourceException if value object does not conform to the resource property type
     */
    private void setDynamicProperty(ResourceProperty newProperty, ResourceProperty propVal,
                                    ResultSet rs, ResourceInstance newResource)
            throws ResourceException, SQLException {
        // name of a property is "NAME" and its value is stored in "VALUE" in DB table for dynamic properties
        // the implementation takes a property if and only if the current name is the name of the desired property -
        // this is why name of attribute is needed for dynamic properties
        // if the property was retrieved already, will not bring again
        if (propVal == null) {
            // The column labels are fully qualified as schema, table and column, for example
            // <schema>.<table>.NAME.
            String dynamicPropTable = DDFDbUtils.getDBTableName("DynamicProperty");
            String schemaName = DDFCache.getDbSchemaName();
            String propName = rs.getString(schemaName + "." + dynamicPropTable + "." + "NAME");
            String curPropVal = rs.getString(schemaName + "." + dynamicPropTable + "." + "VALUE");

            // A row with a null NAME, or with another property's NAME, sets nothing. A matching
            // row sets the VALUE even when it is null.
            if (propName != null) {
                if (propName.equals(newProperty.getName())) {
                    newResource.setProperty(new ResourceProperty(newProperty.getName(), curPropVal,
                            newProperty.getType()));
                }
            }
        }
    }

    /**
     * Retrieves a resource that is known by its ID, only from a specific layer specified by pResourceType.
     *
     * @param pResourceId   resource ID whose resource instance we are interested in
     * @param pResourceType resource type of desired resource
     * @return resource instance that corresponds to resource ID specified
     */
    public ResourceInstance getResource(String pResourceId, String pResourceType)
            throws InvokerException {
        return null;
    }

    /**
     * Retrieves all resources of a certain resource type which satisfy filter criteria.
     * Each resource's retrieved information includes the set properties to retrieve.
     *
     * @param pCollectTotalScanned   Collect total scanned data for a given rule
     * @param pRuleNumber            rule number in which total scanned is collected for - if relevant
     * @param pResourceType         resource type of desired resources
     * @param pPropertiesToFilter       property values for filtering
     * @param pPropertiesToRetrieve properties desired to have their values retrieved
     *
     * @return instances of resources that satisfy the filter criteria
      */
    public ResourceInstance[] getMEResources(boolean pCollectTotalScanned, int pRuleNumber, String pResourceType, Set<List<Condition>> pPropertiesToFilter,
                                             ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        // Same join as the "_MEP" path in getResources, but pResourceType is used exactly as
        // given, with no "_MEP" removal.
        ArrayList<Filter> joinFilter = new ArrayList<Filter>();
        Filter filter = new Filter(DDFDbUtils.getDBColumnName(pResourceType, "OID"), DDFDbUtils.getDBColumnName("ManagedObject", "MANAGED_OBJ_ID"));
        filter.setTableName(DDFDbUtils.getDBTableName("ManagedObject"));
        joinFilter.add(filter);

        return getResources(pCollectTotalScanned, pRuleNumber, pResourceType, pPropertiesToFilter, pPropertiesToRetrieve, joinFilter);
    }

    /**
     * Retrieves all relationships of a certain relationship type which satisfy filter criteria.
     *
     * @param pRelType  relationship type
     * @param pSrcType  source vertex resource type
     * @param pTrgType  target vertex resource type
     *
     * @return instances of relationships that satisfy the filter criteria
     */
    public RelationshipInstance[] getRelationships(String pRelType, String pSrcType, String pTrgType)
            throws InvokerException {
        List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
        // These are the only columns requested. They are read back by the labels that
        // getDBColumnName returns for them.
        String[] props = {"SOURCE_GUID", "TARGET_GUID"};
        DDFDBQueryResult result = null;
        List<List<Filter>> selectFilter = new ArrayList<List<Filter>>();
        List<Filter> inSelectFilter = new ArrayList<Filter>();

        // All three conditions go into a single inner filter list. "RelationShip" is the key used
        // for both the table and its columns.
        Filter filter = new Filter(DDFDbUtils.getDBColumnName("RelationShip", "RELATIONSHIP_TYPE"), pRelType);
        inSelectFilter.add(filter);
        filter = new Filter(DDFDbUtils.getDBColumnName("RelationShip", "SOURCE_OBJECT_TYPE"), pSrcType);
        inSelectFilter.add(filter);
        filter = new Filter(DDFDbUtils.getDBColumnName("RelationShip", "TARGET_OBJECT_TYPE"), pTrgType);
        inSelectFilter.add(filter);
        selectFilter.add(inSelectFilter);

        // No join and no sort, so relationships come back in whatever order the database returns.
        SelectionCriteria selectCrit = new SelectionCriteria(selectFilter, null, null);
        result = dbClient.invokeDBSelectQuery("RelationShip", props, selectCrit);
        ResultSet rs = result.getResultSet();
        Statement stmt = null;
        Connection con = null;

        try {
            stmt = rs.getStatement();
            con = stmt.getConnection();
            RelationshipInstance newRelation = null;

            while (rs.next())
            {
                String srcGuid = rs.getString(DDFDbUtils.getDBColumnName("RelationShip", "SOURCE_GUID"));
                String tgtGuid = rs.getString(DDFDbUtils.getDBColumnName("RelationShip", "TARGET_GUID"));
                // One instance per row with no grouping, so duplicate rows give duplicate
                // relationships.
                newRelation = new RelationshipInstance(pRelType, pSrcType, srcGuid, pTrgType, tgtGuid);
                relationships.add(newRelation);
            }
        }
        catch (SQLException e) {
            MYLOGGER.log(Level.SEVERE, "*** A DB error happens while traversing ResultSet ***", e);
            throw new InvokerException(e);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) { MYLOGGER.log(Level.SEVERE, "Cannot close Statement", e); }
            try {
                if (con != null) con.close();
            } catch (Exception e) { MYLOGGER.log(Level.SEVERE, "Cannot close Connection", e); }
        }

        // The list is never null here; an empty result gives null instead of an empty array.
        return (relationships == null || relationships.isEmpty()? null : relationships
                .toArray(new RelationshipInstance[0]));
    }

    public ResourceInstance[] getRelatedResources(String pRelationshipType, ResourceInstance pSrcInstance, String pTgtType,
                                                  ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        return null;
    }

    public RelationshipInstance[] getMERelationships(String relType, String srcType, String trgType) throws InvokerException {
        return new RelationshipInstance[0];
    }

    @Override
    public ResourceInstance getMEResource(String pResourceType, long pOID) throws InvokerException {
        return null;
    }

    public com.ibm.ddf.invokers.DDFResult discover(String ipAddress) throws com.ibm.ddf.invokers.InvokerException {
        return null;
    }

    @Override
    public com.ibm.ddf.invokers.DDFResult removeResource(String[] resourceIds) throws com.ibm.ddf.invokers.InvokerException {
        return null;
    }

    public com.ibm.ddf.invokers.DDFResult discover(String[] identifiers) throws com.ibm.ddf.invokers.InvokerException {
        return null;
    }

    @Override
    public com.ibm.ddf.invokers.DDFResult removeMepResource(ResourceProperty resourceProperty) throws InvokerException {
        return null;
    }

    public DDFResult discover(String[] identifiers, String arg) throws InvokerException {
        return null;
    }

    public int getDiscoverProgress(String stdout) throws InvokerException {
        return 0;
    }

    public void deleteDiscoverIDRecord(String stdout) throws InvokerException {

    }

    @Override
    public com.ibm.ddf.invokers.DDFResult accesssystem(String ipAddress, String username, String password) throws com.ibm.ddf.invokers.InvokerException {
        return null;
    }
}

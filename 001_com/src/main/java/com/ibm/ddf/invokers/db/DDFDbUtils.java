/*
 * Builds SQL SELECT text for DDF object queries from a schema mapping held in DDFCache's
 * Properties and the schema name it supplies. getDDFSelectSQLStatement is the entry point: it
 * splits the requested properties into ordinary and dynamic ones, renders the column list, the
 * FROM source with parent, hosted and dynamic-property joins, optional extra JOINs, the WHERE
 * filter and ORDER BY, then fills the six slots of one format template. Table and column lookups
 * use keys such as "<object>.TableName", "<table>.ParentTables" and "<table>.PropId.<prop>", so
 * the mapping must be loaded in DDFCache before any call. Values are written into the SQL text,
 * with single quotes doubled.
 */
package com.ibm.ddf.invokers.db;

import com.ibm.ddf.utils.DDFCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DDFDbUtils {

	/**
	 * The six slots take, in order, the column list, the FROM source with its joins, WHERE, the
	 * filter, ORDER BY and the sort list; unused slots get empty strings, which leaves extra
	 * spaces but no stray keywords.
	 */
	private static final String SELECT_STATEMENT = "SELECT %s FROM %s %s %s %s %s";
	private static final String SQL_WHERE = "WHERE";
	private static final String SQL_ORDER = "ORDER BY";
	private static final String SQL_ORDER_DESC = "DESC";
	private static final String AND_OP = "AND";
	private static final String OR_OP = "OR";
	private static final String IN_OP = "IN";
	private static final String AS_ALIAS = "AS";
	private static final String LEFT_OUTER_JOIN = "LEFT OUTER JOIN";
	private static final String ON_JOIN = "ON";
	private static final String JOIN = "JOIN";

	public static final String PROPID_RELATIONSHIP_SOURCE_GUID = "SOURCE_GUID";
	public static final String PROPID_RELATIONSHIP_TARGET_GUID = "TARGET_GUID";
	public static final String PROPID_RELATIONSHIP_SOURCE_OBJECT_TYPE = "SOURCE_OBJECT_TYPE";
	public static final String PROPID_RELATIONSHIP_TARGET_OBJECT_TYPE = "TARGET_OBJECT_TYPE";
	public static final String PROPID_RELATIONSHIP_TYPE = "RELATIONSHIP_TYPE";
	/**
	 * Column names inside the dynamic property table; getCommaProperties selects both, and
	 * createLeftOuterJoinFilter filters on NAME.
	 */
	public static final String PROPID_DYNAMIC_PROPERTY_NAME = "NAME";
	public static final String PROPID_DYNAMIC_PROPERTY_VALUE = "VALUE";
	public static final String PROPID_MANAGED_OBJECT_ID = "MANAGED_OBJ_ID";

	/**
	 * Object keys whose table names are looked up through "<key>.TableName" in the schema
	 * properties.
	 */
	public static final String OBJECT_DYNAMIC_PROPERTY_NAME = "DynamicProperty";
	public static final String OBJECT_RELATIONSHIP_NAME = "RelationShip";
	public static final String OBJECT_MANAGED_ELEMNT_NAME = "ManagedElement";
	public static final String OBJECT_MANAGED_OBJECT_NAME = "ManagedObject";

	/**
	 * Helper method. Concatenate and return all props received in parameters, but with comma separation
	 * 
	 * @param props The list of properties names as string array that will be concatenated
	 * @return The concatenated string
	 */
	private static String getCommaProperties(String objectType, String[] props, boolean useAlias, boolean addDynamic) {
		StringBuffer propsStr = new StringBuffer();
		for (String prop : props) {
			// Each column is "schema.table.prop"; columns in the dynamic property table are
			// skipped here because they are read as NAME/VALUE rows from the joined table. With
			// alias, column S.T.ID becomes S.T.ID AS "S.T.ID", so result labels carry the full
			// path.
			String propCol = getDBColumnName(objectType, prop);

			if (!isDynamicProperty(propCol)) {
				if (useAlias)
					propsStr.append(propCol.toUpperCase() + " " + AS_ALIAS + " \"" + propCol.toUpperCase() + "\"" + ",");
				else
					propsStr.append(propCol.toUpperCase() + ',');
			}
		}
		// The dynamic pair goes last with no trailing comma, so only the other branch strips one.
		// These names are not upper-cased. When addDynamic is false, at least one non-dynamic
		// column must have been appended, otherwise the strip calls deleteCharAt(-1) and throws.
		if (addDynamic) {
			String schemaName = DDFCache.getDbSchemaName();
			String dynamicPropTable = schemaName + "."+ getDBTableName(OBJECT_DYNAMIC_PROPERTY_NAME);
			String dynamicPropName = dynamicPropTable + "." + PROPID_DYNAMIC_PROPERTY_NAME;
			String dynamicPropValue = dynamicPropTable + "." + PROPID_DYNAMIC_PROPERTY_VALUE;
			if (useAlias) {
				propsStr.append(dynamicPropName + " " + AS_ALIAS + " \"" + dynamicPropName + "\"" + ",");
				propsStr.append(dynamicPropValue + " " + AS_ALIAS + " \"" + dynamicPropValue + '"');
			} else {
				propsStr.append(dynamicPropName + ',');
				propsStr.append(dynamicPropValue);
			} 
		} else
			propsStr.deleteCharAt(propsStr.length() - 1); // strip the concatenated string's end

		return propsStr.toString();
	}

	/**
	 * Renders the groups as OR of ANDs: conditions within an inner list join with AND, inner lists
	 * join with OR, all wrapped in parentheses; since SQL binds AND tighter than OR, each inner
	 * list acts as one group. Example: [[A=1, B='x'], [C='y']] gives "( (A=1) AND (B='x') OR
	 * (C='y') )". Keys are upper-cased and the operator is inserted as given, with no spaces
	 * around it.
	 */
	private static String createSelectFilter(SelectionCriteria crit) {

		List<List<Filter>> outSelectfilter = crit.getSelectFilter();
		StringBuilder filter = new StringBuilder("( ");
		String inOperator = AND_OP;
		String outOperator = OR_OP;
		for (int j = 0; j < outSelectfilter.size(); j++) {
			List<Filter> selectfilter = outSelectfilter.get(j);
			for (int i = 0; i < selectfilter.size(); i++) {
				String key = selectfilter.get(i).getKey().toUpperCase();
				Object val = null;
				String op = selectfilter.get(i).getOp();
				String comma = "";
				// Strings are quoted and Integers written bare; any other value type, including
				// null, throws.
				if (selectfilter.get(i).getValue() instanceof String) {
					// escape single quotes so the value stays inside its SQL literal
					val = ((String) selectfilter.get(i).getValue()).replace("'", "''");
					comma = "'";
				} else if (selectfilter.get(i).getValue() instanceof Integer) {
					val = (Integer) selectfilter.get(i).getValue();
				} else {
					throw new RuntimeException("Value must be either String (also as Date format) or Integer!!!");
				}

				// Only the last condition of a group omits the trailing AND.
				if (i == selectfilter.size() - 1) {
					filter.append("(").append(key).append(op).append(comma).append(val).append(comma).append(")");
				} else {
					filter.append("(").append(key).append(op).append(comma).append(val).append(comma).append(")").append(" ").append(inOperator).append(" ");
				}

			}
			// The last group closes the parenthesis opened when the builder was created; the
			// others are followed by OR.
			if (j == outSelectfilter.size() - 1) {
				filter.append(" )");
			} else {
				filter.append(" ").append(outOperator).append(" ");
			}
		}

		return filter.toString();
	}

	/**
	 * Create The select statement for DDF query requests , based on DB schema (table names, their related ones) and configuration. The select statement
	 * include the follow complex usecases: <br/>
	 * 1. Relations (embedded tables) - left_outer_join between relation tables and object's table, according to DB schema definitions.<br/>
	 * 2. Dynamic properties (including the foreign key to DynamicProperty table).<br/>
	 * 3. Select filtering - where clause (select filtering) between parent tables which belong to object type. <br/>
	 * 
	 * @param objectType
	 * @param selection
	 * @param selectCrit
	 * @return
	 */

	public static String getDDFSelectSQLStatement(String objectType, String[] selection, SelectionCriteria selectCrit) {
		String propsStr = "";
		String selectFilter = "";
		String where = "";
		String orderBy = "";
		String sortProperties = "";
		String leftJoinFilter = "";
		String joinFilter = "";
		// Dynamic properties are found first because they decide both whether NAME/VALUE columns
		// are added and whether the dynamic table is joined. selectCrit is dereferenced
		// unconditionally and must not be null; a null selection leaves the column list empty.
		List<String> dynamicProps = getDynamicProps(objectType, selection);

		// Create properties section in the select statement
		if (selection != null) {
			propsStr = getCommaProperties(objectType, selection, true, !dynamicProps.isEmpty()); 
		}

		leftJoinFilter = createLeftOuterJoinFilter(objectType, dynamicProps);
		// in case a jointFilter is requested
		if (selectCrit.getJoinFilter() != null && !selectCrit.getJoinFilter().isEmpty()) {
			joinFilter = createJointFilter(selectCrit.getJoinFilter());
		}
		// The JOIN text from createJointFilter starts with a space, so plain concatenation keeps
		// it apart from the FROM source.
		String filter = leftJoinFilter + joinFilter;

		/* In case filter property exists we write the create the filter queries */
		if (selectCrit.getSelectFilter() != null && !selectCrit.getSelectFilter().isEmpty()) {
			// WHERE is set only together with the filter, so neither appears without the other.
			selectFilter = createSelectFilter(selectCrit);
			where = SQL_WHERE;
		}

		if (selectCrit.getSortProperties() != null && !selectCrit.getSortProperties().isEmpty()) {
			orderBy = SQL_ORDER;
			sortProperties = createSortProperties(selectCrit.getSortProperties());
		}

		// Example: column text S.T.ID AS "S.T.ID", source S.T, no filter and a descending sort on
		// id give SELECT S.T.ID AS "S.T.ID" FROM S.T   ORDER BY ID DESC.
		Object[] stmtParams = { propsStr, filter, where, selectFilter, orderBy, sortProperties };
		String preparedStmt = String.format(SELECT_STATEMENT, stmtParams);
		return preparedStmt;
	}

	/**
	 * Each filter becomes " JOIN table ON keyopvalue"; unlike createSelectFilter, the value is
	 * unquoted and the key keeps its case, so the value reads as a column reference, e.g. key
	 * S.T.ID, op = and value S.U.ID. Table names are used as given, without the schema prefix.
	 */
	private static String createJointFilter(List<Filter> joinFilter) {
		StringBuilder retJoinFilter = new StringBuilder();

		for (Filter filter : joinFilter) {
			retJoinFilter.append(" ").append(JOIN).append(" ").append(filter.getTableName()).append(" ").append(ON_JOIN).append(" ").append(filter.getKey()).append(filter.getOp())
					.append(filter.getValue());
		}
		return retJoinFilter.toString();
	}

	/**
	 * Returns the property names as requested, not their column paths, because they are matched
	 * against the NAME column in the IN list of the dynamic join. A null selection gives an empty
	 * list.
	 */
	private static List<String> getDynamicProps(String objectName, String[] selection) {
		ArrayList<String> dynProps = new ArrayList<String>();
		if (selection == null)
			return dynProps;
		for (String prop : selection) {
			String propCol = getDBColumnName(objectName, prop);
			if (isDynamicProperty(propCol))
				dynProps.add(prop);
		}
		return dynProps;
	}

	/**
	 * A column counts as dynamic when its text contains the dynamic property table name anywhere,
	 * which happens when the schema maps the property to that table through
	 * "<table>.PropId.<prop>".
	 */
	public static boolean isDynamicProperty(String propCol) {
		String dynamicPropTable = getDBTableName(OBJECT_DYNAMIC_PROPERTY_NAME);
		return (propCol.indexOf(dynamicPropTable) != -1);
	}

	/**
	 * Receive properties list and sort type as SortProperty etc..(pojo) and create them as one string that represent them.
	 * 
	 * @param sortProperties
	 *            - pc list sort properties
	 * @return - the concatenate string with sort properties.
	 */
	private static String createSortProperties(List<SortProperty> sortProperties) {
		// Each entry becomes "PROP DESC ," or "PROP  ,"; the last comma is removed and the ends
		// trimmed, so [a ascending, b descending] yields "A  ,B DESC". The list must be non-empty,
		// as the caller checks, or deleteCharAt gets -1.
		StringBuffer propsStr = new StringBuffer();
		for (SortProperty prop : sortProperties) {
			String descOrder = "";

			if (prop.isDescending()) {
				descOrder = SQL_ORDER_DESC;
			}
			propsStr.append(prop.getProperty().toUpperCase() + " " + descOrder + " " + ",");
		}
		propsStr.deleteCharAt(propsStr.length() - 1);
		return propsStr.toString().trim();
	}

	/**
	 * Builds the FROM source. Without "<table>.ParentTables" it is only "schema.table" and no
	 * hosts or dynamic joins are added. Otherwise the first parent is the base, and each further
	 * parent and then the object's own table are left-outer-joined to it on the ManagedElement
	 * primary key. Example with schema S, parents ME,MO, table T and key ID: "S.ME LEFT OUTER JOIN
	 * S.MO ON S.ME.ID=S.MO.ID LEFT OUTER JOIN S.T ON S.ME.ID=S.T.ID".
	 */
	private static String createLeftOuterJoinFilter(String objectType, List<String> dynamicProps) {
		String tableName = getDBTableName(objectType);
		String schemaName = DDFCache.getDbSchemaName();
		String[] parentTables = getDBParentTables(tableName);
		if (parentTables == null)
			return schemaName + "."+ tableName;

		String parentTable = schemaName + "." + tableName;
		StringBuilder filter = new StringBuilder(parentTable);

		// find the related keys that will be used for the left_outer_join - for objects from managedElement will be the managedElement's
		// primaryKey
		String manElPrimKeyProp = getDBTableName(OBJECT_MANAGED_ELEMNT_NAME) + "." + "PrimaryKey";
		String primaryKey = DDFCache.getDBSchemaProperties().getProperty(manElPrimKeyProp);

		// Create the parent tables - related parents.
		if (parentTables != null && parentTables.length != 0) {
		// parentTable now names the first parent, so the hosts and dynamic joins below also key
		// off that base table rather than the object's own table.
		parentTable =  schemaName + "."+parentTables[0];
		filter = new StringBuilder(parentTable);
			for (int i = 1; i < parentTables.length; i++) {
				filter.append(" ").append(LEFT_OUTER_JOIN).append(" ").append(schemaName).append(".").append(parentTables[i]).append(" ").append(ON_JOIN).append(" ").append(parentTable).append(".").append(primaryKey)
						.append("=").append(schemaName).append(".").append(parentTables[i]).append(".").append(primaryKey);
			}
			filter.append(" ").append(LEFT_OUTER_JOIN).append(" ").append(schemaName).append(".").append(tableName).append(" ").append(ON_JOIN).append(" ").append(parentTable).append(".").append(primaryKey).append("=")
					.append(schemaName).append(".").append(tableName).append(".").append(primaryKey);
		}

		// Each table listed under "<table>.Relation.Hosts" is joined where its hosts foreign key
		// column equals the base primary key; with no entry nothing is added.
		String[] hostsRelatedTables = getDBRelatedTables(tableName, "Relation.Hosts");
		if (hostsRelatedTables != null) {
			String propHostsRel = "ForeignKey.Relation.Hosts";
			String hostsForeignKey = DDFCache.getDBSchemaProperties().getProperty("ForeignKey.Relation.Hosts");
			for (int i = 0; i < hostsRelatedTables.length; i++) {
				String fullTableName = schemaName + "." + hostsRelatedTables[i];
				filter.append(" ").append(LEFT_OUTER_JOIN).append(" ").append(fullTableName).append(" ").append(ON_JOIN).append(" ").append(parentTable).append(".").append(primaryKey).append("=")
						.append(fullTableName).append(".").append(hostsForeignKey);
			}
		}

		// Join the dynamic properties table, restricted to the requested dynamic property names
		if (dynamicProps != null && !dynamicProps.isEmpty()) {
			// The foreign key column in the dynamic table is read from "<ManagedElement
			// table>.ForeignKey.<DynamicProperty table>".
			String forKeyProperty = getDBTableName(OBJECT_MANAGED_ELEMNT_NAME) + "." + "ForeignKey" + "." + getDBTableName(OBJECT_DYNAMIC_PROPERTY_NAME);
			String dynProp_ManEl_ForKey = DDFCache.getDBSchemaProperties().getProperty(forKeyProperty);
			String dynamicPropTable = schemaName + "."+ getDBTableName(OBJECT_DYNAMIC_PROPERTY_NAME);
			
			// Restricting the join with NAME IN (...) keeps only the requested dynamic properties,
			// so a base row appears once per matching dynamic row, or once with nulls if none
			// match. Names are quoted with single quotes doubled, and the last comma is removed
			// before both parentheses close.
			filter.append(" LEFT OUTER JOIN "+dynamicPropTable+" ON (").append(parentTable).append(".").append(primaryKey).append("=").append(dynamicPropTable).append(".")
							.append(dynProp_ManEl_ForKey).append(" AND ").append(dynamicPropTable).append(".").append(PROPID_DYNAMIC_PROPERTY_NAME).append(" IN (");
			
			StringBuffer inClause = new StringBuffer();
			for(String dynProp :dynamicProps){
				inClause.append("'"+dynProp.replace("'", "''")+"',");
			}
			inClause.deleteCharAt(inClause.length()-1);
			filter.append(inClause)
			.append("))");
		}
		return filter.toString();
	}

	/**
	 * Returns "schema.table.prop" with the property name in its given case; getCommaProperties
	 * upper-cases it for the column list.
	 */
	public static String getDBColumnName(String objectName, String propName) {
		return getTableOfPropertyName(objectName, propName) + "." + propName;
	}

	/**
	 * For an object with parent tables, the table holding a property is read from "<first
	 * parent>.PropId.<prop>" and defaults to the first parent; an object without parents uses its
	 * own table. The result carries the schema prefix.
	 */
	private static String getTableOfPropertyName(String objectName, String propertyName) {
		Properties properties = DDFCache.getDBSchemaProperties();
		String schemaName = DDFCache.getDbSchemaName();
		String directTable = properties.getProperty(objectName + "." + "TableName");
		String[] parentTables = getDBParentTables(directTable);
		String tableOfProperty = directTable;
		if (parentTables != null) {
			tableOfProperty = properties.getProperty(parentTables[0] + "." + "PropId" + "." + propertyName);
			if (tableOfProperty == null)
				tableOfProperty = parentTables[0];
		}

		return schemaName + "." + tableOfProperty;
	}

	private static String[] getDBParentTables(String directTable) {
		Properties properties = DDFCache.getDBSchemaProperties();
		String parentTables = properties.getProperty(directTable + "." + "ParentTables");
		if (parentTables == null) {
			return null;
		}

		// The split does not trim, so entries must be written without spaces around the commas.
		String[] tables = parentTables.split(",");
		return tables;
	}

	/**
	 * Returns null when the object type has no TableName entry.
	 */
	public static String getDBTableName(String objectType) {
		Properties properties = DDFCache.getDBSchemaProperties();
		return properties.getProperty(objectType + "." + "TableName");
	}

	public static String[] getDBRelatedTables(String directTable, String relationType) {
		Properties properties = DDFCache.getDBSchemaProperties();
		String parentTables = properties.getProperty(directTable + "." + relationType);
		if (parentTables == null) {
			return null;
		}

		// Split the same way as parent tables, so entries are used exactly as written between
		// commas.
		String[] tables = parentTables.split(",");
		return tables;
	}

}

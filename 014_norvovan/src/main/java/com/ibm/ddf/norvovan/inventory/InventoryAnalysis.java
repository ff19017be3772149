/*
 * Builds a summary string of agent and agentless inventory results for one target OID from a log's
 * "inventory" relation. The relation is partitioned into sets of entities and each set is scanned
 * in turn. Matching inventory events append their return code and, when present, their failed log
 * record. A separator line for each set goes to standard error.
 */
package com.ibm.ddf.norvovan.inventory;

import com.ibm.ddf.norvovan.inventory.events.AgentInventoryEvent;
import com.ibm.ddf.norvovan.inventory.events.AgentlessInventoryEvent;

import java.util.List;
import java.util.Set;

import norvovan.base.Attribute;
import norvovan.base.ComputeRelationException;
import norvovan.base.Entity;
import norvovan.base.Log;
import norvovan.base.Relation;

/**
 * Represent the inventory analysis.
 * 
 */
public class InventoryAnalysis {

	/**
	 * Returns "" when partition fails or no entity carries the given target-oid. Otherwise it
	 * returns a comma-led string such as ",agent.RC=0", with a part for each run of that OID.
	 */
	public static String getResults(Log log, String oid) {

		String results = "";

		Relation inventoryRelation = log.getRelations().get(
				"inventory");

		List<Set<Entity>> inventories;

		try {

			inventories = inventoryRelation.partition();

		} catch (ComputeRelationException cre) {

			return results;
		}

		System.err.println();
		{// collect Agentless && Agent inventory results for the target
			// OID

			StringBuffer sb = new StringBuffer();
			for (Set<Entity> inventory : inventories) {

				System.err
						.println("==============================================================");
				for (Entity entity : inventory) {

					Attribute oidAttr = entity.getAttribute("target-oid");
					// Only the first value of target-oid is compared.
					String _oid = oidAttr.getValues().iterator().next();
					if (!_oid.equals(oid)) {
						// break leaves the inner loop, so once an entity with a different OID is
						// met, the rest of that set is skipped and scanning moves to the next set.
						break;
					}

					Attribute result = null;
					// Entities of any other type add nothing to the result.
					if (entity instanceof AgentlessInventoryEvent) {

						result = entity
								.getAttribute(AgentlessInventoryEvent.AGENTLESS_INVENTORY_RESULT);

						sb.append(",");
						sb.append("agentless.RC="
								+ result.getValues().iterator().next()
										.toString());

						// The failed-record part is added only for a non-empty value; for example,
						// RC 4 with record "X" gives ",agentless.RC=4,agentless.FailesLR=X".
						if (!((AgentlessInventoryEvent) entity)
								.getFailedLogRecord().equals("")) {

							sb.append(",");
							sb.append("agentless.FailesLR="
									+ ((AgentlessInventoryEvent) entity)
											.getFailedLogRecord());
						}
					} else if (entity instanceof AgentInventoryEvent) {

						result = entity
								.getAttribute(AgentInventoryEvent.AGENT_INVENTORY_RESULT);

						sb.append(",");
						sb.append("agent.RC="
								+ result.getValues().iterator().next()
										.toString());

						if (!((AgentInventoryEvent) entity).getFailedLogRecord()
								.equals("")) {

							sb.append(",");
							sb.append("agent.FailesLR="
									+ ((AgentInventoryEvent) entity)
											.getFailedLogRecord());
						}
					}
				}
			}
			results = sb.toString();
		}

		return results;
	}

}

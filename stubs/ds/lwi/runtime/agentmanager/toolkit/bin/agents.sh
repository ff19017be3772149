#!/bin/sh
# Stand-in for the agent manager toolkit of the Systems Director server (its RetrieveAgents.sh, LogicallyDeleteAgents.sh
# and PurgeAgents.sh run this script with the action first). A plain stand-in: the agents registered with the agent
# manager are the lines of data/agents.txt of the server stand-in (ManagedElement ID, IP addresses separated by commas,
# state), the toolkit password is toolkit.password in its smcli.properties (a wrong one exits 3).
# retrieve -toolkitPassword <pw>: lists each agent; delete|purge -toolkitPassword <pw> -me <id>: marks the agent
# deleted, or removes a deleted one (an unknown id, or purging an agent not deleted, exits 4).
home=$(cd "$(dirname "$0")/../../../../.." && pwd)
agents=$home/data/agents.txt
action=$1
[ "$2" = "-toolkitPassword" ] && [ "$3" = "$(sed -n 's/^toolkit.password=//p' "$home/smcli.properties")" ] ||
	{ echo "The toolkit password is not valid." >&2; exit 3; }
case "$action" in
retrieve)
	awk -F '\t' '!/^#/ { printf "Agent %d (%s)\nIP address: %s\nManagedElement ID: %s\n\n", ++k, $3, $2, $1 }' "$agents" ;;
delete|purge)
	[ "$4" = "-me" ] && [ -n "$5" ] || { echo "usage: -toolkitPassword <password> -me <id>" >&2; exit 8; }
	awk -F '\t' -v OFS='\t' -v id="$5" -v action="$action" '
	!/^#/ && $1 == id { found = 1; if (action == "delete") $3 = "deleted"; else if ($3 == "deleted") next; else bad = 1 }
	{ print } END { exit !found || bad ? 4 : 0 }' "$agents" > "$agents.new" &&
		mv "$agents.new" "$agents" || { rm -f "$agents.new"; echo "Agent $5 cannot be ${action}d." >&2; exit 4; }
	echo "Agent $5 ${action}d." ;;
esac

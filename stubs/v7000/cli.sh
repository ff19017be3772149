#!/bin/sh
# Plain stand-in for a V7000 storage system's command line, as far as the problem-determination steps
# V7000LsSystem, V7000GetNetwork, V7000GetUser and V7000RemoveUser use it: the forced command of the storage
# system's login user on its own sshd (stubs/sshd/start.sh with DDF_SSHD_FORCE_COMMAND="sh <repo>/stubs/v7000/cli.sh";
# README "Stand-ins"). It answers the command in $SSH_ORIGINAL_COMMAND from the data beside this script:
#   lssystem                  the "name value" lines of system.txt
#   lssystemip -delim D       the network ports of systemip.csv (a header line, then one line a port), D between columns
#   lsuser -delim D NAME      the user's "column D value" lines from users.txt
#   rmuser NAME               removes the user
# A user that is not there gives "... does not exist" on stderr and exit 1, as does any other command.
# Removals go to a copy of users.txt in the login user's home (~/users.txt), made on the first command: remove
# that copy to start over.
here=$(dirname "$0")
users=$HOME/users.txt
[ -f "$users" ] || cp "$here/users.txt" "$users"
set -f
set -- $SSH_ORIGINAL_COMMAND
nouser() {
	echo "The user $1 does not exist" >&2
	exit 1
}
case "$#:$1:$2" in
1:lssystem:)
	cat "$here/system.txt" ;;
3:lssystemip:-delim)
	awk -F, -v OFS="$3" '{ $1 = $1; print }' "$here/systemip.csv" ;;
4:lsuser:-delim)
	awk -F: -v d="$3" -v u="$4" 'NR == 1 { split($0, h) } NR > 1 && $2 == u { for (i = 1; i <= NF; i++) print h[i] d $i; f = 1 }
		END { exit !f }' "$users" || nouser "$4" ;;
2:rmuser:*)
	awk -F: -v u="$2" 'NR == 1 || $2 != u' "$users" > "$users.new"
	if cmp -s "$users" "$users.new"; then rm -f "$users.new"; nouser "$2"; fi
	mv "$users.new" "$users" ;;
*)
	echo "Command not recognized: $*" >&2
	exit 1 ;;
esac

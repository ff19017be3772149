#!/bin/sh
# Plain stand-in for an IMM (a server's integrated management module) command line, as far as the
# problem-determination step IMMLanOverUsb uses it: the forced command of the IMM's login user on its own
# sshd (stubs/sshd/start.sh with DDF_SSHD_FORCE_COMMAND="sh <repo>/stubs/imm/usbeth.sh"; README "Stand-ins").
# It answers the command in $SSH_ORIGINAL_COMMAND: "usbeth" prints the LAN-over-USB setting ("-en enabled" or
# "-en disabled"), "usbeth -en enabled|disabled" changes it and prints "ok"; anything else exits 1.
# The setting is read from usbeth.txt beside this script; changes go to a copy in the login user's home
# (~/usbeth.txt), made on the first command: remove that copy to start over.
data=$HOME/usbeth.txt
[ -f "$data" ] || cp "$(dirname "$0")/usbeth.txt" "$data"
set -f
set -- $SSH_ORIGINAL_COMMAND
if [ "$*" = usbeth ]; then
	cat "$data"
elif [ $# = 3 ] && [ "$1 $2" = "usbeth -en" ] && { [ "$3" = enabled ] || [ "$3" = disabled ]; }; then
	sed "s/^-en .*/-en $3/" "$data" > "$data.new" && mv "$data.new" "$data"
	echo ok
else
	echo "Command not recognized: $*" >&2
	exit 1
fi

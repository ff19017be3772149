#!/bin/sh
# Stand-in for the command line of a Flex chassis management module (CMM), for running the chassis product on a
# machine without the chassis. It is a plain stand-in, not the CMM: stubs/sshd/start.sh runs it as the ForceCommand
# of the CMM login user, and it answers the commands DDF sends ($SSH_ORIGINAL_COMMAND) from chassis.tsv beside it:
#   list -l 2                 the components (mm[n] with primary/standby, blade[n], switch[n])
#   info -T <target>          machine type/model and serial number
#   ifconfig -T <target>      eth0 with its IPv4, link-local and static IPv6 addresses
#   ports -T <target>         CIM and SLP ports (-cimp/-cime/-slpp/-slpe)
#   ping -i <ip> -T <target>  a reply when <ip> belongs to a chassis component, else a time-out
# A target the chassis does not have, or another command, prints an error on stderr and exits 1.
set -f
data=$(dirname "$0")/chassis.tsv
set -- $SSH_ORIGINAL_COMMAND
cmd=$1
[ $# -gt 0 ] && shift
ip= target=
while [ $# -gt 0 ]; do
	case "$1" in
	-T) target=$2; shift 2 ;;
	-i) ip=$2; shift 2 ;;
	*) shift ;;
	esac
done
# the data line of the target (a nested target a[n]:b[m] names the component b[m] inside a[n])
row() { awk -F '\t' -v t="${target##*:}" '!/^#/ && $1 == t' "$data"; }
field() { printf '%s\n' "$line" | cut -f "$1"; }
if [ "$cmd" != list ]; then
	line=$(row)
	if [ -z "$target" ] || [ -z "$line" ]; then
		echo "Error: the target ${target:-(none)} is not installed in this chassis" >&2
		exit 1
	fi
fi
case "$cmd" in
list)
	echo "system: chassis[1]"
	awk -F '\t' '!/^#/ && NF { printf "        %-12s%s\n", $1, ($2 == "-" ? "" : $2) }' "$data" ;;
info)
	echo "Mach type/model: $(field 3)"
	echo "Mach serial number: $(field 4)" ;;
ifconfig)
	echo "eth0"
	if [ "$(field 5)" = - ]; then echo "-ipv4 disabled"; else echo "-ipv4 enabled"; echo "-i $(field 5)"; fi
	if [ "$(field 6)$(field 7)" = -- ]; then echo "-ipv6 disabled"; else echo "-ipv6 enabled"; fi
	[ "$(field 7)" != - ] && echo "Link-local address: $(field 7)"
	if [ "$(field 6)" != - ]; then
		echo "-ipv6static enabled"; echo "-id 1"; echo "-i6 $(field 6)"; echo "-p6 64"; echo "-g6 ::"
	fi
	echo ;;
ports)
	for p in "8 -cimp -cime" "9 -slpp -slpe"; do
		set -- $p
		if [ "$(field "$1")" = - ]; then echo "$3 off"; else echo "$2 $(field "$1")"; echo "$3 on"; fi
	done ;;
ping)
	if awk -F '\t' -v ip="$ip" '!/^#/ && ($5 == ip || $6 == ip || $7 == ip) { f = 1 } END { exit !f }' "$data"; then
		echo "Reply from $ip: bytes=32 time=1ms TTL=64"
	else
		echo "Request timed out."
	fi ;;
*)
	echo "Error: command not recognized: $cmd" >&2
	exit 1 ;;
esac

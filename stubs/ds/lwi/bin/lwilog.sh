#!/bin/sh
# Stand-in for the Systems Director server's logging tool (lwi/bin/lwilog.sh): a plain stand-in that keeps the
# loggers set by "-addlogger -name <logger> -level <level>" and dropped by "-removelogger -name <logger>" in
# ../loggers, one <logger>=<level> a line; with no option it lists them.
set -e
file=$(cd "$(dirname "$0")/.." && pwd)/loggers
touch "$file"
op=$1
[ $# -eq 0 ] || shift
while [ $# -gt 1 ]; do
	case "$1" in -name) name=$2 ;; -level) level=$2 ;; esac
	shift 2
done
case "$op" in
-addlogger|-removelogger)
	[ -n "$name" ] || { echo "lwilog: give -name <logger>" >&2; exit 1; }
	awk -F = -v n="$name" '$1 != n' "$file" >"$file.new"
	[ "$op" = -removelogger ] || echo "$name=${level:-INFO}" >>"$file.new"
	mv "$file.new" "$file" ;;
"") cat "$file" ;;
*) echo "lwilog: unknown option $op" >&2; exit 1 ;;
esac

#!/bin/sh
# Script of the RunScript step (problem 3.4): are processes of a given command name running on the Director server?
# Argument: process=<command name>. Prints process=<name>,running=true|false,count=<how many>.
for arg in "$@"; do
	case "$arg" in process=*) name=${arg#process=} ;; esac
done
if [ -z "$name" ]; then
	echo "running=unknown"
	exit 2
fi
count=$(ps -e -o comm= | grep -c -x -F -- "$name")
if [ "$count" -gt 0 ]; then running=true; else running=false; fi
echo "process=$name,running=$running,count=$count"

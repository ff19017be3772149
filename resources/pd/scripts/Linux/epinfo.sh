#!/bin/sh
# Script of the RemoteScriptExecution step (problem 4.4), run on a managed endpoint: its system information.
# Argument: agent_dir=<folder of the agent>. Prints ep_hostname=<name>,ep_os=<system>,ep_arch=<machine>,
# agent=installed|missing (installed when the folder exists).
for arg in "$@"; do
	case "$arg" in agent_dir=*) dir=${arg#agent_dir=} ;; esac
done
if [ -n "$dir" ] && [ -d "$dir" ]; then agent=installed; else agent=missing; fi
echo "ep_hostname=$(hostname),ep_os=$(uname -s),ep_arch=$(uname -m),agent=$agent"

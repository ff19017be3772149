#!/bin/sh
# Stand-in for the agent manager toolkit command of the same name: see agents.sh beside it.
exec sh "$(dirname "$0")/agents.sh" delete "$@"

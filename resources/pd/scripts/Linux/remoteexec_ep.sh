#!/bin/sh
# Launcher of the endpoint checker on a managed endpoint. The CheckConnectivityEP step copies it to <scripts>/ and
# remoteexecEP.jar to <exec>/ beside it, and runs it with operation=check_conn ipaddress=<host> port=<port>; it prints
# remoteexec_ep_RC=success|fail[,command_ep_RC=0,result_ep=success|fail].
exec_dir=$(cd "$(dirname "$0")/../exec" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$exec_dir/remoteexecEP.jar" com.ibm.ddf.exec.RemoteExecutorEP "$@"

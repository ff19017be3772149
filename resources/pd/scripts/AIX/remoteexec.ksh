#!/bin/ksh
# Launcher of the remote executor on the Director server. The steps copy it to <scripts>/ beside <exec>/, which holds
# remoteexec.jar and the jars it needs, and run it with the executor's key=value arguments; it prints the executor's
# one line: remoteexec_RC=success|fail[,...]. The JRE is $JAVA_HOME's, else the java on the PATH.
exec_dir=$(cd "$(dirname "$0")/../exec" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$exec_dir/*" com.ibm.ddf.exec.RemoteExecutor "$@"

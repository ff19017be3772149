#!/bin/sh
# Runs the log analyser (com.ibm.ddf.norvovan.DDFNorvoVan) for the problem-determination steps SystemDiscovery and
# RequestAccess on the Director server, with its jars from ../exec (norvovan-1.1.0.jar, ddfld-6.3.0.0.jar); the arguments
# are the analyser's, and it prints its one result line (ms=... or ddfld_RC=...) on stdout.
jars=$(cd "$(dirname "$0")/../exec" && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$jars/norvovan-1.1.0.jar:$jars/ddfld-6.3.0.0.jar" com.ibm.ddf.norvovan.DDFNorvoVan "$@"

#!/bin/sh
# Builds the server stand-in's Derby database from tioadmin.sql beside this script, with Derby's ij, at the folder
# given (default target/tioadmin, where conf/CLI_userPrefs.properties points db.derbypath); run from the repo root
# after mvn compile. An earlier database there is replaced.
db=${1:-target/tioadmin}
rm -rf "$db"
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$(cat target/cp.txt)" -Dij.user=tioadmin \
	-Dij.database="jdbc:derby:$db;create=true" org.apache.derby.tools.ij "$(dirname "$0")/tioadmin.sql"

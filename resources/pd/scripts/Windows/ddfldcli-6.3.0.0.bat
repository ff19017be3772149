@echo off
rem Runs the log analyser (com.ibm.ddf.norvovan.DDFNorvoVan) for the problem-determination steps SystemDiscovery and
rem RequestAccess on the Director server, with its jars from ..\exec (norvovan-1.1.0.jar, ddfld-6.3.0.0.jar); the arguments
rem are the analyser's, and it prints its one result line (ms=... or ddfld_RC=...) on stdout.
java -cp "%~dp0..\exec\norvovan-1.1.0.jar;%~dp0..\exec\ddfld-6.3.0.0.jar" com.ibm.ddf.norvovan.DDFNorvoVan %*

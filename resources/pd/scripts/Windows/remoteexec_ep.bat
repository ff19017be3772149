@echo off
rem Launcher of the endpoint checker on a managed endpoint. The CheckConnectivityEP step copies it to <scripts>\ and
rem remoteexecEP.jar to <exec>\ beside it, and runs it with operation=check_conn ipaddress=<host> port=<port>; it
rem prints remoteexec_ep_RC=success|fail[,command_ep_RC=0,result_ep=success|fail].
setlocal
set JAVA=java
if defined JAVA_HOME set JAVA="%JAVA_HOME%\bin\java"
%JAVA% -cp "%~dp0..\exec\remoteexecEP.jar" com.ibm.ddf.exec.RemoteExecutorEP %*

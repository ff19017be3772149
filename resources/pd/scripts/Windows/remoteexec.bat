@echo off
rem Launcher of the remote executor on the Director server. The steps copy it to <scripts>\ beside <exec>\, which
rem holds remoteexec.jar and the jars it needs, and run it with the executor's key=value arguments; it prints the
rem executor's one line: remoteexec_RC=success|fail[,...]. The JRE is %JAVA_HOME%'s, else the java on the PATH.
setlocal
set JAVA=java
if defined JAVA_HOME set JAVA="%JAVA_HOME%\bin\java"
%JAVA% -cp "%~dp0..\exec\*" com.ibm.ddf.exec.RemoteExecutor %*

@echo off
rem Script of the RemoteScriptExecution step (problem 4.4), run on a managed endpoint: its system information.
rem Argument: agent_dir=<folder of the agent> (cmd splits it at "=" into %1 and %2). Prints
rem ep_hostname=<name>,ep_os=<system>,ep_arch=<processor>,agent=installed|missing (installed when the folder exists).
set agent=missing
if exist "%~2\" set agent=installed
echo ep_hostname=%COMPUTERNAME%,ep_os=%OS%,ep_arch=%PROCESSOR_ARCHITECTURE%,agent=%agent%

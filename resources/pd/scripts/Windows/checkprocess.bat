@echo off
rem Script of the RunScript step (problem 3.4): are processes of a given image name running on the Director server?
rem Argument: process=<image name> (cmd splits it at "=" into %1 and %2). Prints
rem process=<name>,running=true|false,count=<how many>.
setlocal
if /i not "%~1"=="process" (echo running=unknown& exit /b 2)
set name=%~2
set count=0
for /f %%c in ('tasklist /nh /fi "imagename eq %name%" ^| find /c /i "%name%"') do set count=%%c
if %count% gtr 0 (echo process=%name%,running=true,count=%count%) else (echo process=%name%,running=false,count=0)

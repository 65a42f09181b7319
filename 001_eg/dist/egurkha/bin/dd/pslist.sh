#!/bin/sh
# The agent's process list (bin/dd/pslist.sh, read by GetGlance beside glance's figures for the
# glance modes of ProcessTest, OraProcessTest, SystemTest_DD and OSMemoryTest_DD): a header line,
# then one line per process: pid, user, command with its arguments. HP-UX's XPG4 ps (UNIX95).
UNIX95=ps exec ps -e -o pid,user,args

#!/bin/sh
# The agent's CPU diagnosis list (bin/dd/cpulist.sh, read by SystemTest_DD.Cpu_util_dd): the ten
# processes using most CPU, one a line: name, CPU % (of one processor), user, pid and the agent's
# detailed diagnosis separator (DD_separator2 of agent/config/eg_tests.ini, "|" by default).
# From ps (procps) of this Linux stand-in of the HP-UX host.
ini="$(dirname "$0")/../../agent/config/eg_tests.ini"
sep=$(sed -n 's/^DD_separator2=//p' "$ini" 2>/dev/null | head -1)
ps -e -o pcpu=,user=,pid=,comm= --sort=-pcpu | head -10 | awk -v sep="${sep:-|}" \
  '{ name = $4; for (i = 5; i <= NF; i++) name = name "_" $i; print name, $1, $2, $3 sep }'

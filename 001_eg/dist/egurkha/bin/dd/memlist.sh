#!/bin/sh
# The agent's memory diagnosis list (bin/dd/memlist.sh, read by SystemTest_DD.Free_memory_dd): the
# ten processes with most resident memory, one a line: name, memory in pages, user, pid and the
# agent's detailed diagnosis separator (DD_separator2 of agent/config/eg_tests.ini, "|" by default).
# From ps (procps) of this Linux stand-in of the HP-UX host.
ini="$(dirname "$0")/../../agent/config/eg_tests.ini"
sep=$(sed -n 's/^DD_separator2=//p' "$ini" 2>/dev/null | head -1)
page=$(getconf PAGE_SIZE)
ps -e -o rss=,user=,pid=,comm= --sort=-rss | head -10 | awk -v sep="${sep:-|}" -v page="$page" \
  '{ name = $4; for (i = 5; i <= NF; i++) name = name "_" $i; print name, int($1 * 1024 / page), $2, $3 sep }'

#!/usr/bin/env bash
# The HP-UX host stand-in (stubs/hpux): links each absolute HP-UX path that a script names in a
# "# links: PATH ..." line at its top to that script, only where the path does not exist (a Linux
# command is never replaced). Run as root; idempotent. The scripts themselves go first on PATH
# (start-agent.sh and the tests' environment do that).
set -euo pipefail
HPUX=$(cd "$(dirname "$0")/../stubs/hpux" && pwd)
for f in "$HPUX"/*; do
  [ -x "$f" ] || continue
  for p in $(sed -n 's/^# links: //p' "$f"); do
    # a link left by an earlier checkout (dangling, or into another stubs/hpux) is made anew
    if [ -L "$p" ] && { [ ! -e "$p" ] || case "$(readlink "$p")" in "$f") false;; */stubs/hpux/*) true;; *) false;; esac; }; then rm -f "$p"; fi
    if [ ! -e "$p" ]; then mkdir -p "$(dirname "$p")"; ln -s "$f" "$p"; echo "linked $p -> $f"; fi
  done
done

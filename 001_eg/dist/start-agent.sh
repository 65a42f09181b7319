#!/usr/bin/env bash
# Starts the manager stand-in (stubs: standin.manager.ManagerStandIn) and the monitoring agent
# (EgMainAgent) with the install folder the build lays out (001_eg/target/egurkha: the sample
# 001_eg/dist/egurkha with jre/ and lib/) and the stand-in config 001_eg/dist/manager-standin.ini,
# lets them run for the given number of seconds (default 90),
# then stops both and shows what the stand-in received. Builds nothing: run `mvn -B install
# -DskipTests` from the root first.
#   usage: 001_eg/dist/start-agent.sh [seconds]
# The run happens in a copy of the install folder: $AGENT_RUN_DIR (default 001_eg/target/agent-run).
set -u
DURATION=${1:-90}
DIST=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$DIST/../.." && pwd)
RUN=${AGENT_RUN_DIR:-$ROOT/001_eg/target/agent-run}

for c in "$ROOT/001_eg/target/classes/EgMainAgent.class" "$ROOT/001_eg/target/egurkha/lib/eg_agent.jar" "$ROOT/stubs/target/classes/standin/manager/ManagerStandIn.class"; do
  [ -f "$c" ] || { echo "missing $c - build first: mvn -B install -DskipTests"; exit 1; }
done
mkdir -p "$RUN"
if ! mvn -q -o -B -f "$ROOT/001_eg/pom.xml" dependency:build-classpath -Dmdep.outputFile="$RUN/cp.txt" >/dev/null 2>&1; then
  mvn -q -B -f "$ROOT/001_eg/pom.xml" dependency:build-classpath -Dmdep.outputFile="$RUN/cp.txt" >/dev/null || { echo "cannot get the classpath"; exit 1; }
fi
# the agent's host is HP-UX: its commands' stand-ins go first on PATH (links: bash .ci/hpux.sh)
export PATH="$ROOT/stubs/hpux:$PATH"
CP="$ROOT/001_eg/target/classes:$ROOT/stubs/target/classes:$(cat "$RUN/cp.txt")"

# fresh copy of the sample install folder and the stand-in config
rm -rf "$RUN/egurkha" "$RUN/manager-out"
cp -r "$ROOT/001_eg/target/egurkha" "$RUN/egurkha"
cp "$DIST/manager-standin.ini" "$RUN/manager-standin.ini"
mkdir -p "$RUN/egurkha/bin" "$RUN/egurkha/tmp" "$RUN/egurkha/agent/logs" "$RUN/egurkha/agent/data" \
         "$RUN/egurkha/agent/threshold" "$RUN/manager-out"
INST="$RUN/egurkha"
# the agent's own helpers (egprocess_check) run from PATH
export PATH="$PATH:$INST/bin"

PIDS=""
cleanup() { for p in $PIDS; do kill "$p" 2>/dev/null; done; }
trap cleanup EXIT INT TERM

# the manager stand-in, on a free port of 127.0.0.1
java -cp "$CP" standin.manager.ManagerStandIn 0 "$RUN/manager-standin.ini" "$RUN/manager-out" \
  > "$RUN/manager-out/console.log" 2>&1 &
PIDS="$PIDS $!"
PORT=""
for i in $(seq 1 50); do
  PORT=$(sed -n 's/.*listening on 127\.0\.0\.1:\([0-9]*\).*/\1/p' "$RUN/manager-out/console.log" | head -1)
  [ -n "$PORT" ] && break
  sleep 0.2
done
[ -n "$PORT" ] || { echo "the manager stand-in did not start:"; cat "$RUN/manager-out/console.log"; exit 1; }
echo "manager stand-in on 127.0.0.1:$PORT (output: $RUN/manager-out)"

# the host's web server (stubs: standin.WebServer) on the port that discovery probes (eg_agentTests.ini)
java -cp "$CP" standin.WebServer 20080 > "$RUN/manager-out/webserver.log" 2>&1 &
PIDS="$PIDS $!"

# the log file the AlertLogTest watches: a line now and then, some of them errors
LOG="$INST/agent/logs/sample_app.log"
echo "$(date) sample application started" > "$LOG"
( n=0; while true; do sleep 15; n=$((n+1)); echo "$(date) request $n served" >> "$LOG";
    [ $((n % 2)) -eq 0 ] && echo "$(date) ERROR request $n failed" >> "$LOG"; done ) &
PIDS="$PIDS $!"

# the agent, from its install folder; CLASSPATH is the classpath of the child JVMs it starts
# with a bare "java <class>" (SSLCertTest's checkSSLCert)
echo "agent: $INST/jre/bin/java EgMainAgent -manager 127.0.0.1 -port $PORT -dir $INST (output: $RUN/agent.log)"
( cd "$RUN" && export CLASSPATH="$INST/lib/eg_agent.jar:$INST/lib/eg_util.jar" &&
  EGURKHA_INSTALL_DIR="$INST" exec "$INST/jre/bin/java" -DegurkhaInstallDir="$INST" \
    -cp "$CLASSPATH:$ROOT/stubs/target/classes:$(cat "$RUN/cp.txt")" \
    EgMainAgent -manager 127.0.0.1 -port "$PORT" -dir "$INST" ) > "$RUN/agent.log" 2>&1 &
PIDS="$PIDS $!"

echo "running for $DURATION s ..."
sleep "$DURATION"
cleanup
trap - EXIT
sleep 1
echo "===== what the manager stand-in received ($RUN/manager-out/requests.log)"
cat "$RUN/manager-out/requests.log" 2>/dev/null
echo "===== measure lines ($RUN/manager-out/measures.log)"
cat "$RUN/manager-out/measures.log" 2>/dev/null || {
  echo "(none)"
  grep -q "EgLicenseServlet.*refused" "$RUN/manager-out/requests.log" 2>/dev/null &&
    echo "The agent asked the stand-in for its licence (com.eg.EgLicenseServlet) and was refused: the stand-in grants no licence, so the agent waits and retries and runs no tests."; }
echo "===== detailed diagnosis ($RUN/manager-out/dd.log)"
cat "$RUN/manager-out/dd.log" 2>/dev/null || echo "(none)"
echo "===== agent errors ($INST/agent/logs/error_log, last lines)"
tail -n 15 "$INST/agent/logs/error_log" 2>/dev/null

#!/bin/sh
# Stand-in for the agent's trap receiver service (eGTrapReceiver): runs com.eg.snmptrapd with the
# options given and appends what it prints, one line per trap, to
# $EGURKHA_INSTALL_DIR/agent/snmptrapd/log/snmptrapd.log (EgConfigInfo.SNMPTRAPLOGPATH), the file
# the EgLogSnmpTrapd tests read. CP is the agent's classpath.
#   CP=<classpath> EGURKHA_INSTALL_DIR=/tmp/egurkha stubs/snmpd/run-snmptrapd.sh -p 16162 -c public &
#   (SNMPv3: ... -v 3 -u <user> -a sha -A <authpass> -x aes -X <privpass> -l <sender engine id>)
LOG="${EGURKHA_INSTALL_DIR:-/opt/egurkha}/agent/snmptrapd/log"
mkdir -p "$LOG" || exit 1
exec java -cp "$CP" com.eg.snmptrapd "$@" >> "$LOG/snmptrapd.log"

#!/bin/sh
# Starts or stops the stand-in SNMP device: Debian's snmpd with stubs/snmpd/snmpd.conf on
# 127.0.0.1:16161 (UDP and TCP). Needs the snmpd package (apt-get install -y snmpd snmp).
#   stubs/snmpd/run-snmpd.sh start [port]
#   stubs/snmpd/run-snmpd.sh stop
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=${EG_SNMPD_DIR:-/tmp/eg-snmpd}
PORT=${2:-16161}
case "$1" in
start)
	mkdir -p "$RUN"
	SNMP_PERSISTENT_DIR="$RUN" MIBS= snmpd -Lf "$RUN/snmpd.log" -C -c "$DIR/snmpd.conf" -p "$RUN/snmpd.pid" \
		"udp:127.0.0.1:$PORT,tcp:127.0.0.1:$PORT" || exit 1
	i=0
	while [ $i -lt 20 ] && ! snmpget -v2c -c public -t 1 -r 0 "127.0.0.1:$PORT" .1.3.6.1.2.1.1.5.0 >/dev/null 2>&1; do
		sleep 0.5; i=$((i+1))
	done
	echo "snmpd on 127.0.0.1:$PORT, pid $(cat "$RUN/snmpd.pid"), log $RUN/snmpd.log"
	;;
stop)
	[ -f "$RUN/snmpd.pid" ] && kill "$(cat "$RUN/snmpd.pid")" && rm -f "$RUN/snmpd.pid"
	;;
*)
	echo "usage: $0 start [port] | stop"; exit 2
	;;
esac

#!/usr/bin/env bash
# Debian's chrony as the NTP server of the agent's TimeSyncTest (bin/NTPCheck.sh asks 127.0.0.1):
# installs it when missing, writes its own config (serves this host's clock at stratum 10 on
# 127.0.0.1:123, no upstream servers) and starts chronyd with -x (the clock itself is left alone;
# no systemd). Idempotent; run as root. Waits until the server answers a query.
#   bash .ci/ntp.sh          install (if needed) and start
#   bash .ci/ntp.sh stop     stop the chronyd this script started
set -euo pipefail
CONF=/etc/chrony/eg-standin.conf
PIDFILE=/run/eg-standin-chronyd.pid

# chronyd leaves its pid file behind (it runs as _chrony), so the pid is checked to be a chronyd
running() { [ -f "$PIDFILE" ] && [ "$(cat /proc/"$(cat "$PIDFILE")"/comm 2>/dev/null)" = chronyd ]; }

if [ "${1:-start}" = stop ]; then
  if running; then kill "$(cat "$PIDFILE")"; fi
  rm -f "$PIDFILE"
  exit 0
fi

if [ ! -x /usr/sbin/chronyd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq chrony >/dev/null
fi
mkdir -p /etc/chrony
cat > "$CONF" <<CONF
local stratum 10
allow 127.0.0.1
bindaddress 127.0.0.1
cmdport 0
pidfile $PIDFILE
CONF
running || /usr/sbin/chronyd -x -f "$CONF"
for i in $(seq 1 20); do
  off=$(/usr/sbin/chronyd -Q -t 1 -f /dev/null 'server 127.0.0.1 iburst maxsamples 1' 2>&1 |
    sed -n 's/.*System clock wrong by \([-+0-9.]*\) seconds.*/\1/p')
  if [ -n "$off" ]; then echo "chronyd on 127.0.0.1:123 (offset $off s)"; exit 0; fi
done
echo "chronyd did not answer on 127.0.0.1:123" >&2
exit 1

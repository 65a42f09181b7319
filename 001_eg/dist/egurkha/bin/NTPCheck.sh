#!/bin/sh
# The agent's NTPCheck.sh (run with no arguments by TimeSyncTest, which reads the first line):
# prints one line, the signed offset in seconds of the NTP server's clock from this host's (server
# minus host, as ntpdate reports it), or nothing on standard output, with a message on the error
# stream, when the server does not answer within 5 s. The server: $EG_NTP_SERVER, else 127.0.0.1
# (.ci/ntp.sh serves this host's clock there). On this Linux stand-in of the HP-UX host the query
# is chrony's one-shot chronyd -Q, which only prints the offset and leaves the clock alone.
server=${EG_NTP_SERVER:-127.0.0.1}
off=$(/usr/sbin/chronyd -Q -t 5 -f /dev/null "server $server iburst maxsamples 1" 2>&1 |
  sed -n 's/.*System clock wrong by \([-+0-9.]*\) seconds.*/\1/p')
if [ -z "$off" ]; then echo "NTPCheck.sh: no answer from the NTP server $server" >&2; exit 1; fi
echo "$off"

#!/usr/bin/env bash
# Debian's openssh-server on port 2222 (every address; the tests use 127.0.0.1) for the agent's SSH
# tests: installs it when missing,
# makes the test user, writes its own sshd config and starts sshd (no systemd). Idempotent; run as
# root on a fresh machine. Test user: egssh / egssh-pass; its sessions run the device command line
# stand-in (stubs/src/main/resources/standin/ssh/device-cli.sh) on the ANLB appliance's data.
#   bash .ci/sshd.sh          install (if needed) and start
#   bash .ci/sshd.sh stop     stop the sshd this script started
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PORT=${EG_SSHD_PORT:-2222}
SSH_USER=egssh
SSH_PASS=egssh-pass
DIR=/etc/ssh/eg-standin
PIDFILE=/run/eg-standin-sshd.pid

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
  if running; then kill "$(cat "$PIDFILE")"; fi
  rm -f "$PIDFILE"
  exit 0
fi

if [ ! -x /usr/sbin/sshd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server >/dev/null
fi
id "$SSH_USER" >/dev/null 2>&1 || useradd -m -s /bin/sh "$SSH_USER"
echo "$SSH_USER:$SSH_PASS" | chpasswd
mkdir -p /run/sshd "$DIR"
ssh-keygen -A >/dev/null
install -m 755 "$ROOT/stubs/src/main/resources/standin/ssh/device-cli.sh" "$DIR/device-cli"
rm -rf "$DIR/anlb"
cp -r "$ROOT/stubs/src/main/resources/standin/ssh/anlb" "$DIR/anlb"
chmod -R a+rX "$DIR"
cat > "$DIR/sshd_config" <<CONF
Port $PORT
ListenAddress 0.0.0.0
HostKey /etc/ssh/ssh_host_ecdsa_key
HostKey /etc/ssh/ssh_host_ed25519_key
HostKey /etc/ssh/ssh_host_rsa_key
PidFile $PIDFILE
UsePAM yes
PasswordAuthentication yes
KbdInteractiveAuthentication no
PermitRootLogin no
AllowUsers $SSH_USER
X11Forwarding no
AllowTcpForwarding no
Subsystem sftp internal-sftp
Match User $SSH_USER
  ForceCommand $DIR/device-cli $DIR/anlb
CONF
/usr/sbin/sshd -t -f "$DIR/sshd_config"
if running; then kill -HUP "$(cat "$PIDFILE")"; else /usr/sbin/sshd -f "$DIR/sshd_config"; fi
for i in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then echo "sshd on 127.0.0.1:$PORT (user $SSH_USER)"; exit 0; fi
  sleep 0.2
done
echo "sshd did not start on 127.0.0.1:$PORT" >&2
exit 1

#!/usr/bin/env bash
# Installs and starts PostgreSQL and MariaDB on this machine (Debian, as root, no systemd) and
# creates the monitoring user the database tests log in with. Idempotent: run it again and it only
# starts what is down and resets the user's password.
#   EG_DB_USER      user to create       (default egmon)
#   EG_DB_PASSWORD  its password         (default egmon_pw)
# PostgreSQL listens on port 5432, MariaDB on 3306, of every address of the host (the agent's
# discovery probes the host's own addresses; the tests use 127.0.0.1). "$0 stop" stops both.
set -euo pipefail
U="${EG_DB_USER:-egmon}"
P="${EG_DB_PASSWORD:-egmon_pw}"
# The MariaDB client takes no bound values, so user and password are kept to plain characters.
[[ "$U" =~ ^[A-Za-z0-9_]+$ && "$P" =~ ^[A-Za-z0-9_.-]+$ ]] || { echo "EG_DB_USER/EG_DB_PASSWORD: use [A-Za-z0-9_.-] only" >&2; exit 1; }

pg_version() { ls /usr/lib/postgresql 2>/dev/null | sort -n | tail -1; }

if [ "${1:-}" = "stop" ]; then
  V=$(pg_version)
  [ -n "$V" ] && pg_ctlcluster "$V" main stop 2>/dev/null || true
  [ -x /etc/init.d/mariadb ] && /etc/init.d/mariadb stop || true
  exit 0
fi

if ! command -v pg_ctlcluster >/dev/null || [ -z "$(pg_version)" ] || ! command -v mariadbd >/dev/null; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q postgresql mariadb-server
fi

# --- PostgreSQL ---
V=$(pg_version)
pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$V main" || pg_createcluster "$V" main
pg_lsclusters -h | awk -v v="$V" '$1==v && $2=="main" {print $4}' | grep -q online || pg_ctlcluster "$V" main start
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
if [ "$(su postgres -c "psql -tAc 'SHOW listen_addresses'")" != "*" ]; then
  su postgres -c "psql -q -c \"ALTER SYSTEM SET listen_addresses = '*'\""
  pg_ctlcluster "$V" main restart
  for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
fi
# psql quotes :'u' and :'p' itself (no value is pasted into the SQL text)
su postgres -c "psql -q -v ON_ERROR_STOP=1 -v u=$U -v p=$P" <<'SQL'
SET client_min_messages = warning;
SELECT format('CREATE ROLE %I LOGIN', :'u') WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SELECT format('ALTER ROLE %I LOGIN PASSWORD %L', :'u', :'p') \gexec
SELECT format('GRANT pg_monitor TO %I', :'u') \gexec
SQL

# --- MariaDB ---
CNF=/etc/mysql/mariadb.conf.d/60-eg-listen.cnf
if [ ! -f "$CNF" ]; then
  printf '[mysqld]\nbind-address = 0.0.0.0\n' > "$CNF"
  mariadb-admin ping >/dev/null 2>&1 && /etc/init.d/mariadb stop >/dev/null 2>&1 || true
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  /etc/init.d/mariadb start || { mkdir -p /run/mysqld; chown mysql:mysql /run/mysqld; (mysqld_safe >/dev/null 2>&1 &); }
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE USER IF NOT EXISTS '$U'@'localhost' IDENTIFIED BY '$P';
CREATE USER IF NOT EXISTS '$U'@'127.0.0.1' IDENTIFIED BY '$P';
ALTER USER '$U'@'localhost' IDENTIFIED BY '$P';
ALTER USER '$U'@'127.0.0.1' IDENTIFIED BY '$P';
GRANT SELECT, PROCESS, REPLICATION CLIENT, SHOW DATABASES ON *.* TO '$U'@'localhost';
GRANT SELECT, PROCESS, REPLICATION CLIENT, SHOW DATABASES ON *.* TO '$U'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "PostgreSQL :5432 and MariaDB :3306 up; user $U"

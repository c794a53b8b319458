#!/usr/bin/env bash
# Stand-in for the Oracle database of the core: starts a throwaway PostgreSQL cluster on
# localhost:55432 with the database "core", and loads schema.sql into it for CORE_PKG and
# XXSB_CORE_SB_PKG. Running it again starts over with a fresh database.
set -e
cd "$(dirname "$0")"
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
data=/tmp/sb-core-db
como() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

[ -f "$data/postmaster.pid" ] && como "$bin/pg_ctl" -D "$data" -m immediate stop >/dev/null || true
rm -rf "$data"
mkdir -p "$data"
[ "$(id -u)" = 0 ] && chown postgres "$data"
como "$bin/initdb" -D "$data" -U postgres -A trust >/dev/null
como "$bin/pg_ctl" -D "$data" -l "$data/log" -w -o "-p 55432 -k /tmp -c listen_addresses=localhost" start >/dev/null
"$bin/psql" -q -h localhost -p 55432 -U postgres -c "CREATE DATABASE core"
for pkg in core_pkg xxsb_core_sb_pkg; do
    "$bin/psql" -q -v ON_ERROR_STOP=1 -h localhost -p 55432 -U postgres -d core -v pkg=$pkg -f schema.sql
done
echo "Base de datos de prueba en localhost:55432/core"

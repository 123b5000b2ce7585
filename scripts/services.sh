#!/usr/bin/env bash
# Installs if missing and starts, on loopback, the services UIS needs: MariaDB, Redis and RabbitMQ
# (Debian's packages); creates the database and user the UIS settings name and loads the schema.
# Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

SCHEMA=003_uis/src/main/resources/sql/schema.sql
DB_NAME=uis
DB_USER=uis
DB_PASS=uis

missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server)
command -v redis-server >/dev/null || missing+=(redis-server)
command -v rabbitmq-server >/dev/null || missing+=(rabbitmq-server)
if [ ${#missing[@]} -gt 0 ]; then
    DEBIAN_FRONTEND=noninteractive apt-get install -y "${missing[@]}" || {
        apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y "${missing[@]}"
    }
fi

wait_for() { # name, command
    for _ in $(seq 1 60); do
        if eval "$2" >/dev/null 2>&1; then return 0; fi
        sleep 1
    done
    echo "$1 did not come up" >&2
    return 1
}

# MariaDB
if ! mysqladmin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    wait_for MariaDB "mysqladmin ping"
fi
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS ${DB_NAME} DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASS}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASS}';
GRANT ALL PRIVILEGES ON ${DB_NAME}.* TO '${DB_USER}'@'localhost';
GRANT ALL PRIVILEGES ON ${DB_NAME}.* TO '${DB_USER}'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
if [ -f "$SCHEMA" ]; then
    mysql -uroot "$DB_NAME" < "$SCHEMA"
fi

# Redis
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir /tmp >/dev/null
    wait_for Redis "redis-cli -h 127.0.0.1 ping"
fi

# RabbitMQ (default guest/guest, which RabbitMQ allows from loopback)
if ! rabbitmqctl -q status >/dev/null 2>&1; then
    RABBITMQ_NODE_IP_ADDRESS=127.0.0.1 rabbitmq-server -detached >/dev/null 2>&1 || true
    wait_for RabbitMQ "rabbitmqctl -q await_startup"
fi
echo "services up: MariaDB, Redis, RabbitMQ on 127.0.0.1"

#!/usr/bin/env bash
# Starts UIS on this machine: the services (MariaDB, Redis, RabbitMQ), the stand-in servers
# (stubs main, in the background) and then UIS in the foreground. Builds first when needed.
set -euo pipefail
cd "$(dirname "$0")/.."

bash scripts/services.sh
command -v thrift >/dev/null || bash -c 'DEBIAN_FRONTEND=noninteractive apt-get install -y thrift-compiler'
[ -f 003_uis/target/uis-1.0.0-exec.jar ] || mvn -q -B install -DskipTests

if ! (exec 3<>/dev/tcp/127.0.0.1/19180) 2>/dev/null; then
    mvn -q -B -f stubs/pom.xml exec:java > stubs.log 2>&1 &
    for _ in $(seq 1 60); do
        grep -q "stand-ins up" stubs.log 2>/dev/null && break
        sleep 1
    done
    grep -q "stand-ins up" stubs.log || { cat stubs.log; echo "stand-ins did not start" >&2; exit 1; }
fi

exec java -jar 003_uis/target/uis-1.0.0-exec.jar "$@"

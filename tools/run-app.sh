#!/usr/bin/env bash
# Starts the stub server on this machine, then the home activity under Robolectric against it,
# printing what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/server/StubServer.java stubs/server/data 8080 &
SERVER=$!
trap 'kill $SERVER' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/localhost/8080) 2>/dev/null && break
  sleep 0.2
done
mvn -B -q test -Dtest=HomeScreenRun -Dsurefire.failIfNoSpecifiedTests=false

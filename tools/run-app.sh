#!/usr/bin/env bash
# Starts the app: HomeScreenTest starts the stub server on this machine, then the home activity
# under Robolectric against it, and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=HomeScreenTest -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E 'Screen: |Row [0-9]+: |ERROR'

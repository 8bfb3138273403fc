#!/usr/bin/env bash
# The app's start: the backend stand-in on 127.0.0.1 (port $STUB_PORT, default 8787), then the
# launcher under Robolectric against it (LauncherRun: prints what the screen shows and writes
# target/launcher.png), then the stand-in stops. Its log is target/stand-in.log.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${STUB_PORT:-8787}
mkdir -p target
mvn -q -B -f stubs/server/pom.xml compile
mvn -q -B -f stubs/server/pom.xml exec:java -Dstub.port="$PORT" > target/stand-in.log 2>&1 &
STUB=$!
trap 'kill $STUB 2>/dev/null || true' EXIT
until (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do
  kill -0 $STUB 2>/dev/null || { cat target/stand-in.log; exit 1; }
  sleep 1
done
mvn -q -B test -Dtest=LauncherRun -Dsurefire.failIfNoSpecifiedTests=false -Dtest.api.port="$PORT"

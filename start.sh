#!/usr/bin/env bash
# Starts the app in its host here (Robolectric): builds it, then opens the launcher screen and takes
# commands on standard input (type "help"). The drone is looked for at DRONE_HOST (this machine by
# default); start the drone stand-in first, see README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile </dev/null >&2
exec java -Djava.awt.headless=true -Drobolectric.usePreinstrumentedJars=false \
    -Ddrone.host="${DRONE_HOST:-127.0.0.1}" \
    -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" \
    com.belveza.yeeplane.AppHost

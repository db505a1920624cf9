#!/usr/bin/env bash
# Starts the stand-in host with the mod (see README): builds, then reads one command a line from
# standard input. Optional argument: the game folder (default: a fresh folder under target/).
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/host.classpath >&2
exec "$JAVA_HOME/bin/java" -Djava.system.class.loader=standin.boot.MixinClassLoader -Xlog:cds=off \
    -Dorg.slf4j.simpleLogger.log.javazoom=warn \
    -cp "target/classes:$(cat target/host.classpath)" standin.host.Host "$@"

#!/usr/bin/env bash
# Runs example/build.xml through Ant on a fresh copy of the seed profile (after `mvn -q package -DskipTests`).
set -euo pipefail
cd "$(dirname "$0")/.."
profile="$PWD/target/example-profile"
rm -rf "$profile" && mkdir -p "$profile" && cp -r stubs/seed-profile/. "$profile"
export STANDIN_PROFILE="$profile"
exec java -cp "product/target/lib/*:product/target/deploy-tasks-1.0-SNAPSHOT.jar" org.apache.tools.ant.Main \
    -f example/build.xml -DEngineInstallLocation="$profile" -Dwasuserhome="$profile" "$@"

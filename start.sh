#!/usr/bin/env bash
# The start: runs the backend stand-in in the background, launches the app under Robolectric
# (StartApp), prints the screen it lands on and saves target/screen.png, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
port=$(sed -n 's|^base_path=.*:\([0-9]*\)/.*|\1|p' src/main/assets/settings.properties)
java stubs/server/Server.java "$port" > target/server.log 2>&1 &
trap 'kill $!' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

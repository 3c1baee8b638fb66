#!/bin/sh
# Stand-in for the app's server: compiles and starts stubs/server on the url_base port.
# Run from anywhere; it works from the project root. org.json comes from the android-all jar in ~/.m2
# (override with ORG_JSON_JAR=/path/to/a/jar). Ctrl-C stops it.
set -e
cd "$(dirname "$0")/../.."
JSON_JAR="${ORG_JSON_JAR:-$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar}"
OUT="$(mktemp -d)"
javac -d "$OUT" -cp "$JSON_JAR" $(find stubs/server/java -name '*.java')
exec java -cp "$OUT:$JSON_JAR" com.welsara.stubserver.StubServer

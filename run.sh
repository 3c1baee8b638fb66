#!/usr/bin/env bash
# ./run.sh test    build and run every test (installs aapt, android-framework-res and unzip when missing)
# ./run.sh start [-Dmobile=.. -Dpassword=..]   start the replacement server and the app under Robolectric,
#                  sign in (a user of stubs/server/data/users.json) and print the dashboard
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends aapt android-framework-res unzip
fi
cmd=${1:-test}; shift || true
case "$cmd" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
  *) echo "usage: ./run.sh [test|start]" >&2; exit 2 ;;
esac

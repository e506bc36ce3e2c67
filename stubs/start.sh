#!/bin/bash
# The app's start for this machine (written for this project): starts the local XMPP server
# (stubs/xmpp-server.sh), then, under Robolectric, the center stand-in and the app from its launcher
# (src/test/java/com/zalsato/AppRun.java). Each screen's visible texts are printed and a PNG of it is
# saved under target/screens. With a user name and password it logs in as a user would and shows
# Home with the balance. Stops the server again if it started it.
#   bash stubs/start.sh [USER PASSWORD]
cd "$(dirname "$0")/.."
started=""
bash stubs/xmpp-server.sh start | grep -q "already running" || started=1
mvn -B -q test -Dtest=AppRun -Dapp.user="${1:-}" -Dapp.password="${2:-}" -Dsurefire.failIfNoSpecifiedTests=false \
  | grep -vE '^(WARNING|\[Robolectric\]|System\.logW|java\.lang\.Throwable|	at |[A-Z]/[A-Za-z]+: )'
rc=${PIPESTATUS[0]}
[ -n "$started" ] && bash stubs/xmpp-server.sh stop
exit $rc

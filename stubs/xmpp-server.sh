#!/bin/bash
# A local XMPP server for runs and tests of the chat (written for this project): Debian's prosody
# on 127.0.0.1:5222 with VirtualHost "localhost", plain auth without TLS, in-band registration,
# roster, presence and offline messages. Config, data, pid and log live under $XMPP_DIR
# (default /tmp/zalsato-xmpp); nothing is written to /etc.
#   xmpp-server.sh start            write the config, start prosody, wait until c2s is active
#   xmpp-server.sh add USER PASS    create (or overwrite) the account USER@localhost
#   xmpp-server.sh stop             stop it
set -u
DIR="${XMPP_DIR:-/tmp/zalsato-xmpp}"
CFG="$DIR/prosody.cfg.lua"
PID="$DIR/prosody.pid"
LOG="$DIR/prosody.log"

port_busy() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

running() { [ -f "$PID" ] && kill -0 "$(cat "$PID" 2>/dev/null)" 2>/dev/null; }

write_config() {
    mkdir -p "$DIR/data" "$DIR/certs"
    cat > "$CFG" <<EOF
run_as_root = true
pidfile = "$PID"
data_path = "$DIR/data"
certificates = "$DIR/certs"
log = { info = "$LOG" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping" }
modules_disabled = { "s2s"; "s2s_auth_certs" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
registration_throttle_max = 0
VirtualHost "localhost"
EOF
}

case "${1:-}" in
start)
    if running; then echo "already running (pid $(cat "$PID"))"; exit 0; fi
    # A system prosody (Debian starts one on install) holds the port. Its init script may not stop
    # it (it matches the process name lua5.2, while prosody runs as lua5.4); prosodyctl can.
    if port_busy && [ -x /etc/init.d/prosody ]; then /etc/init.d/prosody stop >/dev/null 2>&1; sleep 1; fi
    if port_busy && [ -f /etc/prosody/prosody.cfg.lua ]; then prosodyctl stop >/dev/null 2>&1; sleep 1; fi
    if port_busy; then echo "port 5222 is taken by another process" >&2; exit 1; fi
    write_config
    : > "$LOG"
    prosody --config "$CFG" -D || exit 1
    for _ in $(seq 100); do
        grep -q "Activated service 'c2s'" "$LOG" 2>/dev/null && port_busy && { echo "started"; exit 0; }
        sleep 0.1
    done
    echo "prosody did not come up; see $LOG" >&2; exit 1 ;;
add)
    [ $# -eq 3 ] || { echo "usage: $0 add USER PASS" >&2; exit 2; }
    [ -f "$CFG" ] || write_config
    prosodyctl --config "$CFG" register "$2" localhost "$3" ;;
stop)
    if running; then
        kill "$(cat "$PID")"
        for _ in $(seq 50); do running || break; sleep 0.1; done
    fi
    echo "stopped" ;;
*)
    echo "usage: $0 start | add USER PASS | stop" >&2; exit 2 ;;
esac

#!/usr/bin/env bash
# Stand-in server stop script (stubs/server.py), used only on this machine: stops the server started by start.sh.
set -euo pipefail
cd "$(dirname "$0")"
PID_FILE=.run/server.pid
if [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
    pid=$(cat "$PID_FILE")
    kill "$pid"
    for _ in $(seq 1 25); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    echo "stand-in server stopped (pid $pid)"
else
    echo "stand-in server not running"
fi
rm -f "$PID_FILE"

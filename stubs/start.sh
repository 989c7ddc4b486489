#!/usr/bin/env bash
# Stand-in server start script (stubs/server.py), used only on this machine: makes the certificate and trust store if missing, starts the server in the background.
set -euo pipefail
cd "$(dirname "$0")"
RUN=.run
mkdir -p "$RUN"

if [ ! -s "$RUN/cert.pem" ] || [ ! -s "$RUN/key.pem" ] || [ ! -s "$RUN/truststore.p12" ] || [ hosts -nt "$RUN/cert.pem" ]; then
    san=$(awk '!/^[[:space:]]*#/ { for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }' hosts)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 -subj "/CN=elbelia stand-in" \
        -keyout "$RUN/key.pem" -out "$RUN/cert.pem" \
        -addext "subjectAltName=${san%,},IP:127.0.0.1" -addext "basicConstraints=critical,CA:FALSE" \
        -addext "keyUsage=critical,digitalSignature,keyEncipherment" -addext "extendedKeyUsage=serverAuth" 2>/dev/null
    rm -f "$RUN/truststore.p12"
    keytool -importcert -noprompt -alias elbelia-stand-in -file "$RUN/cert.pem" \
        -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi

# hosts plus this machine's own name, for a JVM that calls InetAddress.getLocalHost() (stubs/hosts alone cannot resolve it)
{ cat hosts; echo "127.0.0.1 $(hostname)"; } >"$RUN/hosts"

if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
    echo "stand-in server already running (pid $(cat "$RUN/server.pid"))"
    exit 0
fi

nohup python3 server.py >>"$RUN/server.log" 2>&1 &
echo $! >"$RUN/server.pid"

for _ in $(seq 1 50); do
    if python3 - "$RUN/cert.pem" <<'PY' 2>/dev/null; then
import http.client, ssl, sys
ctx = ssl.create_default_context(cafile=sys.argv[1])
ctx.check_hostname = False
c = http.client.HTTPSConnection("127.0.0.1", 443, context=ctx, timeout=2)
c.request("GET", "/health/auth", headers={"Host": "auth-server.example"})
sys.exit(0 if c.getresponse().status == 200 else 1)
PY
        echo "stand-in server running (pid $(cat "$RUN/server.pid"), log $PWD/$RUN/server.log)"
        exit 0
    fi
    if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then break; fi
    sleep 0.2
done
echo "stand-in server did not start; see $PWD/$RUN/server.log" >&2
tail -n 20 "$RUN/server.log" >&2 || true
exit 1

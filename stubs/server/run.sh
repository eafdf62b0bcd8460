#!/bin/sh
# Starts or stops the local stand-ins for the cloud HTTPS API, the MQTT broker and the cameras: run.sh [start|stop|status]
set -e
cd "$(dirname "$0")"
T="$(pwd)/target"
PASS=changeit
PID="$T/stubs.pid"
LOG="$T/stubs.log"
CP="$T/classes:$T/lib/*"
ADDR="${STUBS_ADDR:-127.0.0.1}"

running() {
    [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null
}

case "${1:-start}" in
start)
    if running; then
        echo "cloud stubs already running (pid $(cat "$PID"))"
        exit 0
    fi
    mkdir -p "$T"
    mvn -q -B package > "$T/build.log" 2>&1 || { cat "$T/build.log" >&2; exit 1; }
    if [ ! -f "$T/keystore.p12" ] || [ ! -f "$T/truststore.jks" ]; then
        rm -f "$T/keystore.p12" "$T/truststore.jks"
        SAN="$(java -cp "$CP" stubs.CloudStubs hosts | sed 's/^/dns:/' | paste -sd, -),dns:localhost,ip:127.0.0.1,ip:$ADDR"
        keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=cloud stand-in" \
            -ext "SAN=$SAN" -storetype PKCS12 -keystore "$T/keystore.p12" -storepass $PASS -keypass $PASS 2>/dev/null
        keytool -exportcert -rfc -alias stubs -keystore "$T/keystore.p12" -storepass $PASS -file "$T/stubs.crt" 2>/dev/null
        keytool -importcert -noprompt -alias stubs -file "$T/stubs.crt" -storetype JKS \
            -keystore "$T/truststore.jks" -storepass $PASS 2>/dev/null
    fi
    { java -cp "$CP" stubs.CloudStubs hosts | sed "s/^/$ADDR /"; echo "127.0.0.1 localhost"; } > "$T/hosts"
    nohup java -Dstubs.addr="$ADDR" -Dstubs.keystore="$T/keystore.p12" -Dstubs.password=$PASS -cp "$CP" stubs.CloudStubs > "$LOG" 2>&1 &
    echo $! > "$PID"
    i=0
    until grep -q "cloud stubs ready" "$LOG" 2>/dev/null; do
        i=$((i + 1))
        if ! running || [ $i -gt 60 ]; then
            echo "cloud stubs did not start; end of $LOG:" >&2
            tail -20 "$LOG" >&2
            kill "$(cat "$PID")" 2>/dev/null || true
            rm -f "$PID"
            exit 1
        fi
        sleep 1
    done
    echo "cloud stubs running (pid $(cat "$PID"), log $LOG)"
    echo "app JVM: -Djdk.net.hosts.file=$T/hosts -Djavax.net.ssl.trustStore=$T/truststore.jks -Djavax.net.ssl.trustStorePassword=$PASS"
    ;;
stop)
    if running; then
        kill "$(cat "$PID")"
        i=0
        while running && [ $i -lt 20 ]; do
            i=$((i + 1))
            sleep 0.5
        done
        echo "cloud stubs stopped"
    else
        echo "cloud stubs not running"
    fi
    rm -f "$PID"
    ;;
status)
    if running; then echo "running (pid $(cat "$PID"))"; else echo "not running"; exit 1; fi
    ;;
*)
    echo "usage: $0 [start|stop|status]" >&2
    exit 2
    ;;
esac

#!/usr/bin/env bash
# Starts the stand-in servers (the app's backend, the slots game server, the offers SDK's server and
# ipinfo.io) on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP), in the background. Does nothing when
# they already run. The app's JVM reaches them with stubs/server/hosts and truststore.p12, which holds
# the self-signed certificate of server.p12 (made once with keytool for the names in hosts).
set -e
dir="$(cd "$(dirname "$0")" && pwd)"
work="$dir/work"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if up 443; then exit 0; fi

mkdir -p "$work/classes"
if [ ! -f "$work/gson.jar" ]; then
    (cd "$work" && mvn -q -B -Dstyle.color=never dependency:copy -Dartifact=com.google.code.gson:gson:2.8.5 -DoutputDirectory="$work")
    mv "$work/gson-2.8.5.jar" "$work/gson.jar"
fi
javac -nowarn -d "$work/classes" -cp "$work/gson.jar" "$dir"/src/main/java/stubs/server/*.java


nohup java -cp "$work/classes:$work/gson.jar" stubs.server.Main "$dir" </dev/null >"$work/server.log" 2>&1 &
echo $! >"$work/server.pid"
for _ in $(seq 1 150); do
    if up 443 && up 80; then exit 0; fi
    if ! kill -0 "$(cat "$work/server.pid")" 2>/dev/null; then
        cat "$work/server.log" >&2
        exit 1
    fi
    sleep 0.2
done
echo "the stand-in servers did not start; see $work/server.log" >&2
exit 1

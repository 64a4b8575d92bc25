#!/usr/bin/env bash
# Starts the program: its stand-ins (the REST server of stubs/java/standin/server, prosody, mosquitto)
# on 127.0.0.1, then the launcher (SplashActivity) under Robolectric through
# src/test/java/com/syritor/StartExample.java, which prints the screens it reaches.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-18080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
TRUST=-Djavax.net.ssl.trustStore=$PWD/target/prosody/truststore.jks
# The AWS SDK's region table with Cognito on the stand-in server's HTTPS port (PORT + 1).
sed "s/127.0.0.1:18182/127.0.0.1:$((PORT + 1))/" stubs/aws/regions.xml > target/regions.xml
java -cp "target/classes:$(cat target/classpath.txt)" -Djava.library.path=target/native "$TRUST" \
  standin.server.StandInServer "$PORT" < /dev/null > target/standin-server.log 2>&1 &
pids+=($!)
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  stubs/prosody/run.sh target/prosody > target/prosody.out 2>&1 &
  pids+=($!)
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -p 1883 > target/mosquitto.log 2>&1 &
  pids+=($!)
fi
sleep 2
mvn -B -q surefire:test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsyritor.args="-Dsyritor.base_url=http://127.0.0.1:$PORT/ -Dsyritor.media_url=http://127.0.0.1:$PORT/media/ \
-Dsyritor.amazon_bucket_url=http://127.0.0.1:$PORT/media/ -Dsyritor.s3_endpoint=http://127.0.0.1:$PORT \
-Dsyritor.xmpp_host_address=127.0.0.1 -Dsyritor.mqtt_broker=tcp://127.0.0.1:1883 $TRUST \
-Dcom.amazonaws.regions.RegionUtils.fileOverride=$PWD/target/regions.xml"

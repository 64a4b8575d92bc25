#!/usr/bin/env bash
# Starts Debian's prosody as the stand-in XMPP server (stubs/prosody/prosody.cfg.lua) with its data
# and a self-signed certificate made here, in the folder given (default target/prosody), and a trust
# store holding that certificate (truststore.jks there) for the JVMs that talk to it
# (-Djavax.net.ssl.trustStore), which also trusts the stand-in server's HTTPS certificate made
# here (standin.p12). The accounts of an earlier run are dropped: the stand-in server,
# which makes them, keeps its users in memory. Runs in the foreground; the start and the tests run
# it in the background. With --prepare after the folder it only makes the certificate and the
# trust store (the build does this before the tests).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${1:-$HERE/../../target/prosody}
mkdir -p "$DATA/certs"
DATA=$(cd "$DATA" && pwd)
if [ ! -f "$DATA/certs/chat.example.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=chat.example" \
    -addext "subjectAltName=DNS:chat.example,DNS:conference.chat.example" \
    -keyout "$DATA/certs/chat.example.key" -out "$DATA/certs/chat.example.crt" 2>/dev/null
  rm -f "$DATA/truststore.jks"
fi
# The stand-in server's HTTPS listener (Cognito's stand-in, reached over HTTPS only) on 127.0.0.1:
# its key and certificate as standin.p12 beside the trust store, which holds that certificate too.
if [ ! -f "$DATA/standin.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=127.0.0.1" -addext "subjectAltName=IP:127.0.0.1" \
    -keyout "$DATA/certs/standin.key" -out "$DATA/certs/standin.crt" 2>/dev/null
  openssl pkcs12 -export -in "$DATA/certs/standin.crt" -inkey "$DATA/certs/standin.key" \
    -name standin -out "$DATA/standin.p12" -passout pass:changeit
  rm -f "$DATA/truststore.jks"
fi
if [ ! -f "$DATA/truststore.jks" ]; then
  keytool -importcert -noprompt -alias chat.example -file "$DATA/certs/chat.example.crt" \
    -keystore "$DATA/truststore.jks" -storetype JKS -storepass changeit 2>/dev/null
  keytool -importcert -noprompt -alias standin -file "$DATA/certs/standin.crt" \
    -keystore "$DATA/truststore.jks" -storetype JKS -storepass changeit 2>/dev/null
fi
if [ "${2:-}" = "--prepare" ]; then exit 0; fi
rm -rf "$DATA"/*%2eexample
sed -e "s#@DATA@#$DATA#g" -e "s#@HERE@#$HERE#g" "$HERE/prosody.cfg.lua" > "$DATA/prosody.cfg.lua"
exec prosody --config "$DATA/prosody.cfg.lua"

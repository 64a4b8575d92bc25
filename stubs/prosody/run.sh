#!/usr/bin/env bash
# Starts Debian's prosody as the stand-in XMPP server (stubs/prosody/prosody.cfg.lua) with its data
# and a self-signed certificate made here, in the folder given (default target/prosody). Runs in the
# foreground; the start and the tests run it in the background.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=${1:-$HERE/../../target/prosody}
mkdir -p "$DATA/certs"
DATA=$(cd "$DATA" && pwd)
if [ ! -f "$DATA/certs/chat.example.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=chat.example" \
    -addext "subjectAltName=DNS:chat.example,DNS:conference.chat.example" \
    -keyout "$DATA/certs/chat.example.key" -out "$DATA/certs/chat.example.crt" 2>/dev/null
fi
sed "s#@DATA@#$DATA#g; s#@MODULES@#$HERE/modules#g" "$HERE/prosody.cfg.lua" > "$DATA/prosody.cfg.lua"
exec prosody --config "$DATA/prosody.cfg.lua"

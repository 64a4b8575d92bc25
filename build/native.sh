#!/usr/bin/env bash
# Builds the C stand-in of the JNI library behind util.SUtils (stubs/native) for this machine, Arm or x86.
# Usage: build/native.sh <basedir> <target>
set -euo pipefail
B=$1; T=$2
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libnative-lib.so" "$B/stubs/native/native-lib.c"

#!/usr/bin/env bash
# Starts the program: its stand-ins, then the launcher (SplashActivity) under Robolectric through
# src/test/java/com/syritor/StartExample.java, which prints the screens it reaches.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false

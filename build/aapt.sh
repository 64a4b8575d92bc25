#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to <target>/aars: its classes go into <target>/classes (so they are on the
# compile and the test class path), its res/ (after the rewrites Debian's aapt v1 needs) goes to aapt beside
# src/main/res, its assets/ beside src/main/assets. aapt writes the R classes (final ids) and the resource APK
# that Robolectric loads through com/android/tools/test_config.properties.
# Usage: build/aapt.sh <basedir> <target> <package>
set -euo pipefail
B=$1; T=$2; PKG=$3; U=$T/aar; R=$T/generated-sources/r
rm -rf "$U" "$R"; mkdir -p "$U" "$R" "$T/classes/com/android/tools"

# Rewrites for aapt v1 against framework-res.apk (API 29), on the unpacked copy only.
filter() {
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

SARGS=(-S "$B/src/main/res"); PKGS=(); ASSETS=()
if [ -d "$B/src/main/assets" ]; then ASSETS=(-A "$B/src/main/assets"); fi
for f in "$T"/aars/*.aar; do
  d=$U/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # unzip exits 1 on warnings only, such as an empty classes.jar
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" || [ $? -le 1 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    filter "$d/res"
    SARGS+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk "${SARGS[@]}" \
  "${ASSETS[@]}" -J "$R" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/res.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$T/res.ap_" "$B/src/main/AndroidManifest.xml" "$PKG" > "$T/classes/com/android/tools/test_config.properties"

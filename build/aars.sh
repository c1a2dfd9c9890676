#!/usr/bin/env bash
# Unpacks every AAR dependency (classes.jar and libs/*.jar) onto the class path and runs aapt once over the
# app's resources and every AAR's resources, making R for the app and for each library package.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/aapt" "$T/android"
tr ':' '\n' < "$T/aar-main.txt" | grep . > "$T/aar-main.lst" || true
tr ':' '\n' < "$T/aar-test.txt" | grep . | grep -vxF -f "$T/aar-main.lst" > "$T/aar-test.lst" || true
res=() pkgs=()
unpack() { # aar, destination of its classes
  local d="$T/aar/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; fi  # 11: only META-INF inside
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  local p; p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  return 0
}
while read -r a; do unpack "$a" "$T/classes"; done < "$T/aar-main.lst"
while read -r a; do unpack "$a" "$T/test-classes"; done < "$T/aar-test.lst"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/aapt" -F "$T/android/resources.ap_"

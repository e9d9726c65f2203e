#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the resources with Debian's aapt (shared/BUILD.md):
# R for the app and for each library, and the resource package Robolectric loads.
set -euo pipefail
B=$1; FRAMEWORK=$2; cd "$(dirname "$0")/.."
mkdir -p "$B/classes" "$B/aar" "$B/r" "$B/assets"
res=(); pkgs=()
for aar in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$aar" .aar)"
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$B/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA'; done
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$B/r"; mkdir -p "$B/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J "$B/r" -F "$B/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -encoding UTF-8 -d "$B/classes" $(find "$B/r" -name R.java)

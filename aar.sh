#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied every AAR dependency to target/aar:
# unzips each AAR, puts its classes into target/classes, and links the app's res with every AAR's res
# (Debian's aapt, against its framework-res) into target/app.ap_ (for Robolectric) and target/r/**/R.java.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip; }
T=$PWD/target
rm -rf "$T/r" && mkdir -p "$T/r" "$T/classes"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -type f -exec sed -i 's/<id name=/<item type="id" name=/' {} +  # aapt1 lacks <id>
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW \
  -J "$T/r" -F "$T/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

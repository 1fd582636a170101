#!/bin/sh
# Compiles each AAR's res and the app's res with aapt2, then links them against the framework into
# R.java (the app's R and every library package's R) and the resource apk that Robolectric loads.
# Usage: link-resources.sh AARS_DIR SRC_MAIN OUT_DIR R_JAVA_DIR FRAMEWORK_RES_APK
set -e
aars=$1; main=$2; out=$3; gen=$4; framework=$5
libs=""; packages=""
for d in "$aars"/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] || continue
  aapt2 compile --dir "$d/res" -o "$out/compiled/$name.zip"
  libs="$libs -R $out/compiled/$name.zip"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt2 compile --dir "$main/res" -o "$out/compiled/app.zip"
aapt2 link -I "$framework" --manifest "$main/AndroidManifest.xml" $libs -R "$out/compiled/app.zip" \
  --auto-add-overlay --stable-ids "$(dirname "$0")/stable-ids.txt" \
  --java "$gen" --extra-packages "${packages#:}" -o "$out/app.ap_"
cp "$main/AndroidManifest.xml" "$out/AndroidManifest.xml"

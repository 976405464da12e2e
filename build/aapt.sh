#!/usr/bin/env bash
# Runs aapt over the app's resources and those of every unpacked AAR: writes R for the app's
# R packages and each AAR's own package, and the resource APK that Robolectric loads, with the
# app's assets and the AARs' own.
# Usage: aapt.sh BASEDIR AAR_DIR R_DIR APK FRAMEWORK_RES R_PACKAGES
set -e
cd "$1"
aar_dir=$2 r_dir=$3 apk=$4 framework=$5 packages=$6
res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for d in "$aar_dir"/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages="$packages:$p"
done
mkdir -p "$r_dir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$r_dir" -F "$apk" --extra-packages "$packages"

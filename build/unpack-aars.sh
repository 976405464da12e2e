#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied to TARGET/AARS into TARGET/UNPACKED/<name>,
# and puts its classes (classes.jar and libs/*.jar) into TARGET/CLASSES.
# Usage: unpack-aars.sh TARGET AARS UNPACKED CLASSES
set -e
cd "$1"
aars=$2 unpacked=$3 classes=$4
mkdir -p "$classes" "$unpacked"
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$unpacked/$name" ] && continue
    mkdir -p "$unpacked/$name"
    (cd "$unpacked/$name" && jar xf "../../$aar")
    for j in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "../$j")
    done
done
rm -rf "$classes/META-INF"

#!/usr/bin/env bash
# Unpacks each AAR that maven-dependency-plugin copied to target/aars into target/aar/<name>,
# and puts its classes (classes.jar and libs/*.jar) into target/classes.
set -e
cd "$1"
mkdir -p classes aar
for aar in aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "aar/$name" ] && continue
    mkdir -p "aar/$name"
    (cd "aar/$name" && jar xf "../../$aar")
    for j in "aar/$name"/classes.jar "aar/$name"/libs/*.jar; do
        [ -f "$j" ] && (cd classes && jar xf "../$j")
    done
done
rm -rf classes/META-INF

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes to target/classes, or target/test-classes for the
# test-only ones) and runs Debian's aapt to make the R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")"
res=(); pkgs=()
for aar in target/aars/all/*.aar; do
    name=$(basename "$aar" .aar); dir=target/aars/x/$name; out=target/test-classes
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -f "target/aars/main/$name.aar" ]; then
        out=target/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    mkdir -p "$out"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_

#!/bin/bash
# Puts the classes of the AARs that Maven copied (target/aars) on the class path, and makes R with
# Debian's aapt from the manifest, src/main/res and the AARs' resources (see README).
set -e
T="$1"
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
for kind in main test; do
    out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
    for aar in "$T/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aars/$kind/x/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # 11: nothing but META-INF in the jar
            if [ -e "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; fi
        done
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "com.melsavio.ad${pkgs[*]:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

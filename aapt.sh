#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to TARGET/aars, puts its classes on the class path
# (TARGET/classes) and builds the app's R and resource apk with aapt from the app's and the AARs' res.
# Usage: aapt.sh TARGET FRAMEWORK_RES_APK
set -e
top=$(cd "$(dirname "$0")" && pwd)
cd "$1"
rm -rf aar && mkdir -p aar classes generated-sources/r
res=() packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
    "${res[@]}" -I "$2" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_

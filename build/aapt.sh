#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, resources for aapt),
# then makes R and the resource package (.ap_) that Robolectric loads, with Debian's aapt.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
unpack() { # folder of AARs, folder they unpack to, folder their classes go to
    local aars="$1" out="$2" classes="$3"
    mkdir -p "$out" "$classes"
    [ -d "$aars" ] || return 0
    find "$aars" -name '*.aar' | sort | while read -r aar; do
        local dir="$out/${aar#$aars/}"
        dir="${dir%.aar}"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
        done
    done
    rm -rf "$classes/META-INF"
}
unpack "$target/aars" "$target/aar" "$target/classes"
unpack "$target/test-aars" "$target/test-aar" "$target/test-aar-classes"

res=(-S "$base/src/main/res")
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir="$target/aar/${aar#$target/aars/}"
    dir="${dir%.aar}"
    manifest="$dir/AndroidManifest.xml"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --min-sdk-version 19 --target-sdk-version 28 \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"

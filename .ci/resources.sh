#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin):
# unpacks the AARs that maven-dependency-plugin copied (classes into target/classes or
# target/test-classes), then runs aapt once over the app's res and every AAR's res so that
# all ids agree, writing R.java and target/resources.ap_ for Robolectric.
# Arguments: <project dir> <build dir> <R package> <generated sources dir>
set -euo pipefail
base=$1; target=$2; rpackage=$3; gen=$4
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
    echo "aapt and android-framework-res are needed: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

res_args=(-S "$base/src/main/res")
packages=(com.jaltalin.common)
unpack() { # <aar dir> <classes dir>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aars/x/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        fi
        mkdir -p "$2"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" --custom-package "$rpackage" --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_" "${assets[@]}"

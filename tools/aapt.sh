#!/usr/bin/env bash
# Build step (generate-sources): takes each AAR apart, puts its classes on the class path
# (target/classes), runs Debian's aapt over src/main/res and the AARs' res/ to make R and the
# resource apk that Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar_dir="$target/aar"
classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$aar_dir"/*.aar; do
    name="$(basename "$aar" .aar)"
    out="$aar_dir/$name"
    if [ ! -d "$out" ]; then
        mkdir -p "$out"
        (cd "$out" && jar xf "$aar")
    fi
    if [ -f "$out/classes.jar" ] && [ ! -f "$out/.unpacked" ]; then
        (cd "$classes" && jar xf "$out/classes.jar" && rm -rf META-INF/MANIFEST.MF)
        for lib in "$out"/libs/*.jar; do
            [ -f "$lib" ] && (cd "$classes" && jar xf "$lib")
        done
        touch "$out/.unpacked"
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cc.dorledex.minor
PROPS

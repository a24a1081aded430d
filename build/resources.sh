#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): links the app's and the unpacked AARs' resources with aapt,
# writes R for the app and each library, puts each AAR's classes on the class path (target/classes) and tells
# Robolectric where the resources APK and manifest are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/aars" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for file in "$target"/aar-files/*.aar; do
    aar=$target/aars/$(basename "$file" .aar)/
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar"
        unzip -qo "$file" -d "$aar"
        # Debian's aapt reads neither <id> tags nor an attribute named twice in one styleable: rewrite them.
        [ -d "$aar/res" ] && python3 "$base/build/aapt_compat.py" "$aar/res"
    fi

    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalsario.video
PROPS

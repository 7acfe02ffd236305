#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the
# AARs that maven-dependency-plugin copied to target/aar, puts their classes on the main or test class
# path, runs Debian's aapt over the app's and the libraries' resources to make R and the resource apk,
# and writes the test_config.properties that tells Robolectric where that apk is.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
res=()
pkgs=()
for scope in main test; do
    out=$top/target/classes
    [ $scope = test ] && out=$top/target/test-classes
    mkdir -p "$out"
    mapfile -t aars < <(find target/aar/$scope -name '*.aar' 2>/dev/null | sort)
    for aar in "${aars[@]}"; do
        dir=$top/${aar%.aar}
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            (cd "$dir" && jar xf "$top/$aar")
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
            done
            rm -rf "$out/META-INF"
            touch "$dir/.done"
        fi
        if [ $scope = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

mkdir -p target/generated-sources/r target/aapt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors --no-crunch \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
    -J target/generated-sources/r -F target/aapt/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/aapt/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.template
PROPS

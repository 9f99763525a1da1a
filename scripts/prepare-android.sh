#!/usr/bin/env bash
# Build step run by Maven at generate-sources (argument: the target folder).
# Unpacks the classes of the copied AARs, makes com.razorpay.R and com.moengage.inapp.R with
# Debian's aapt, and writes the config through which Robolectric finds the app's resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # aar folder, classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        unzip -qo "$aar" classes.jar -d "$target/aar/tmp"
        unzip -qo "$target/aar/tmp/classes.jar" -d "$2"
    done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/quatavan.ap_" --custom-package com.razorpay --extra-packages com.moengage.inapp

config="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/quatavan.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.quatavan
PROPS

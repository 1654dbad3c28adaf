#!/bin/sh
# generate-sources: aapt makes R.java and the resource package that Robolectric reads.
# $1 = project dir, $2 = target dir
set -e
app="$1/001_cn/src/main"
out="$2"
mkdir -p "$out/generated-sources/r" "$out/res" "$out/test-classes/com/android/tools"
aapt package -f -m -J "$out/generated-sources/r" -M "$app/AndroidManifest.xml" -S "$app/res" -A "$app/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/res/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cn.jalvetix.trainfinder\nandroid_merged_assets=%s\n' \
    "$app/AndroidManifest.xml" "$out/res/resources.ap_" "$app/assets" > "$out/test-classes/com/android/tools/test_config.properties"

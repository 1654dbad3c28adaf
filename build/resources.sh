#!/bin/sh
# generate-sources: copy the assets to target/assets (process-classes adds there, and to the resource package, the core jar that
# ControlLoader copies, built from the compiled controllers), encrypt the scripts into raw resources
# with TrainJsEngine's key, then aapt makes R.java and the resource package that Robolectric reads.
# $1 = project dir, $2 = target dir
set -e
app="$1/001_cn/src/main"
out="$2"
mkdir -p "$out/generated-sources/r" "$out/res" "$out/gen-res/raw" "$out/test-classes/com/android/tools" "$out/assets"
cp -r "$app/assets/." "$out/assets/"
key=$(sed -n 's/.*aesKey = "\(.*\)".*/\1/p' "$app/java/cn/jalvetix/trainfinder/TrainJsEngine.java")
hex=$(printf %s "$key" | od -An -tx1 | tr -d ' \n')
for mode in m w; do
    { printf 'var jsMode = "%s";\n' "$mode"; cat "$app"/js/*.js; } \
        | openssl enc -aes-128-ecb -K "$hex" -out "$out/gen-res/raw/train_$mode"
done
rm -f "$out/res/resources.ap_"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$app/AndroidManifest.xml" \
    -S "$app/res" -S "$out/gen-res" -A "$app/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/res/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cn.jalvetix.trainfinder\nandroid_merged_assets=%s\n' \
    "$app/AndroidManifest.xml" "$out/res/resources.ap_" "$out/assets" > "$out/test-classes/com/android/tools/test_config.properties"

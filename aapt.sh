#!/bin/sh
# Puts the classes of the AAR libraries on the class path and links their resources with the
# app's: R classes for the compiler and a resource APK for Robolectric.
set -e
cd target
rm -rf aarx r
mkdir -p aarx r classes test-classes/com/android/tools
res="" pkgs=""
for a in aar/*.aar; do
    d=aarx/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages "${pkgs#:}" -F res.apk
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/res.apk
android_custom_package=in.drasanix.ommantrachanting
END

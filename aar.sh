#!/bin/bash
# Build step run by Maven: unpacks the AARs copied to target/aar into the class path and packages
# the app's and their resources with Debian's aapt into target/resources.ap_ for Robolectric.
set -e
cd target
mkdir -p classes/com/android/tools generated-sources/r
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res") && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
# Debian's aapt (v1) reads neither <id name=…/> nor a format on an android: attr
sed -i -E 's/<id name=/<item type="id" name=/; /<attr [^>]*name="android:/s/ format="[^"]*"//' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "${packages#:}" \
  -F resources.ap_
# The app's R is the tracked one
rm generated-sources/r/com/valdanix/qrcontrol/R.java
cat > classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.valdanix.qrcontrol
END

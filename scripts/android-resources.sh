#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that Maven copied
# to target/aar, puts their classes on the class path, and runs Debian's aapt over the app's and
# the libraries' resources. It writes the R classes to target/generated-sources/r, the resource
# package that Robolectric loads to target/galtetro.ap_, and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=""
packages=""
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  dest="$T/classes"
  [ "$scope" = test ] && dest="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  rm -rf "$dest/META-INF"
  # AndroidX and easypermissions bring resources that clash with the support library's: only
  # their classes are taken. Test-scope AARs bring no resources the app uses.
  case "$name" in androidx.*|pub.devrel.*) continue;; esac
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ]; then
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="${packages:+$packages:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res_args -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$packages" \
  -F "$T/galtetro.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/galtetro.ap_
android_custom_package=com.galtetro
PROPS

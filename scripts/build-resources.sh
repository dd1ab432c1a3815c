#!/usr/bin/env bash
# Puts the libraries' classes on the class path and writes R: jetifies the pre-AndroidX libraries, unpacks every
# AAR's classes into target/classes, runs Debian's aapt over the app's and the AARs' resources, and writes the
# config that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r $t/test-classes/com/android/tools
for f in $t/prejetify/*; do
  out=$t/aar/$(basename "$f")
  [ -f "$out" ] || java -cp "$t/jetifier/*" scripts/Jetify.java "$f" "$out" >/dev/null
done
res=""; pk=""
for a in $t/aar/*.aar $t/aar/*.jar; do
  [ -f "$a" ] || continue
  case $a in *.jar) unzip -qo "$a" -d $t/classes -x 'META-INF/*'; continue;; esac
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"; pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for a in $t/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$t/aar/$(basename "$a")" ] || continue
  unzip -p "$a" classes.jar > $t/test-lib.jar && unzip -qo $t/test-lib.jar -d $t/test-classes -x 'META-INF/*'
done
# R packages that the first commit lacks; those it holds as files (soldelia.ad, ...) keep theirs.
own=soldelia.discuss2.app:com.lorvera.sdk:com.evrerio.ads:com.viewpagerindicator:com.litesuits.common:butterknife
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$own$pk"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=soldelia.forum.app
P

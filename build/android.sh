#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts each unpacked AAR's classes on the classpath,
# makes R.java and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=${a%.aar}; [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$OLDPWD/$a")
done
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=${a%.aar}/
  [ -f "$d".done ] && continue
  out=$t/classes; [[ $d == $t/test-aars/* ]] && out=$t/test-classes
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
  done
  touch "$d".done
done
[ -d $t/android-classes ] || cp -r $t/classes $t/android-classes
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d"res ] && res+=(-S "$d"res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=fm.mazaji
P

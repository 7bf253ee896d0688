#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, puts each classes.jar on the class path (main AARs in target/classes, test ones in
# target/aar-test-classes, which surefire adds), makes R with Debian's aapt from the app's and the AARs' res, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/aar-test-classes
  mkdir -p "$out" "$t/aar"
  for aar in "$t"/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$out"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
  done
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r" "$t/assets"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.symeren.apps.mmmnig
PROPS

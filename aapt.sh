#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes in target/classes, mends the library XML that Debian's aapt v1
# rejects, then makes R (target/r) and the resource apk that Robolectric reads.
set -e
t=$PWD/target
rm -rf "$t/lib" "$t/r"
mkdir -p "$t/lib" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for aar in "$t"/aar/*.aar; do
  lib=$t/lib/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$lib"
  [ -f "$lib/classes.jar" ] && unzip -qo "$lib/classes.jar" -d "$t/classes"
  if [ -d "$lib/res" ]; then
    find "$lib/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$lib/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$lib/res")
  fi
  [ -s "$lib/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/bridera.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf '%s\n' "android_resource_apk=$t/bridera.apk" "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  android_custom_package=com.d3m0li5h3r.apps.bridera > "$t/test-classes/com/android/tools/test_config.properties"

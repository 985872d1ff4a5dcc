#!/bin/bash
# Unpacks the AAR libraries that Maven resolved (their classes go on the class path through
# target/classes, or target/test-classes for test-only ones) and runs Debian's aapt to make the R
# classes and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's R packages besides the manifest's.
PACKAGES="com.fentaza.fentaza_exercises_lib:com.fentaza.leositesbase_lib:com.ixrivik.auth:com.peltarel.leositesejercicioscaseros_lib"
# Libraries whose resources clash with androidx (only their classes are used).
NO_RES='hellocharts-library|support-compat'

mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
main=$(tr ':' '\n' < $T/aars-main.txt)
res_args=()
# Unpacks an AAR once into target/aars/<name>; sets name and dir.
unpack() {
  name=$(basename "$1" .aar)
  dir=$T/aars/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    touch "$dir/.unpacked"
  fi
}
for aar in $main; do
  unpack "$aar"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  if [[ ! "$name" =~ $NO_RES ]]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      PACKAGES="$PACKAGES:$pkg"
    fi
  fi
done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  grep -qxF "$aar" <<< "$main" && continue
  unpack "$aar"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$PACKAGES" \
  -J $T/generated-sources/r -F $T/resources.ap_

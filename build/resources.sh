#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aars, puts their classes on the class path
# (target/classes, test AARs into target/test-classes), and runs Debian's aapt over the app's
# resources and each AAR's: R classes for every package with resources, and target/resources.apk
# for Robolectric.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/tmp"
res=(-S src/main/res)
packages=com.lorrovik.alib
unpack() { # aar, folder for its classes
  local d="$t/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know <id name=...> in values files.
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's|<id name=\([^/]*\)/>|<item type="id" name=\1/>|g'
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
}
for a in "$t"/aars/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.apk" --extra-packages "$packages"

#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes in target/classes, and has Debian's aapt write R for the app and for every AAR with
# resources, and the resource apk that Robolectric loads. $1: the framework-res.apk to link against.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  n=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$n"
  # Robolectric's own AARs stay off the app's class path; the tests add androidx.test.monitor.
  case $n in */androidx.*) continue;; esac
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*'; fi
  done
  if [ -d "$n/res" ]; then
    res+=(-S "$n/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

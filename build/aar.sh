#!/usr/bin/env bash
# Puts the AARs that Maven copied under target/aar on the class path and runs aapt over the
# app's resources and theirs, giving R for the app and each library, and the resource APK.
# Usage: build/aar.sh <target dir> <generated R dir>
set -euo pipefail
target=$1; rdir=$2
res=(-S src/main/res); packages=()
for scope in compile test; do
  classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  [ -d "$target/aar/$scope" ] || continue
  while IFS= read -r aar; do
    dir=${aar%.aar}
    # the test scope's list holds the compile scope's AARs too
    [ "$scope" = test ] && [ -f "$target/aar/compile/${aar#$target/aar/test/}" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" = compile ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' | sort)
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"

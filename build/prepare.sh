#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# unpacks the AARs that copy-dependencies put in target/aar (classes into target/classes,
# res/ and package name for aapt2), links the app's manifest and resources with aapt2 into
# R classes and target/resources.ap_, and writes Robolectric's test_config.properties.
# That apk serves the tests and runs only: an asset in src/test/assets takes the place of the one of
# the same name in src/main/assets there (aapt2 keeps the first -A that has a file).
# The ids of the given com.jaldetix.R and com.lorriria.modolibrary.R keep their values:
# they are handed to aapt2 as stable ids (target/stable-ids.txt, made from those two files).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
APP=com.zaltebex.xtlq.gf.android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$t/classes" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools" "$t/flat" src/main/assets

overlays=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  name=$(basename "$d")
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" "$t/flat/$name.zip"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    rm -rf "$t/classes/META-INF"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$t/flat/$name.zip" ] || aapt2 compile --dir "$d/res" -o "$t/flat/$name.zip"
    overlays+=("$t/flat/$name.zip")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# R classes of the project's own libraries that the first commit does not hold
pkgs+=($(grep -v '^#' build/r-packages.txt 2>/dev/null || true))
extra=$(IFS=:; echo "${pkgs[*]:-}")

awk -v app="$APP" '
  match($0, /class [a-z]+ \{/) { type = substr($0, RSTART + 6, RLENGTH - 8) }
  type != "styleable" && match($0, /int [A-Za-z0-9_]+ = [0-9]+;/) {
    split(substr($0, RSTART + 4, RLENGTH - 5), kv, " = ")
    printf "%s:%s/%s = 0x%08x\n", app, type, kv[1], kv[2]
  }' src/main/java/com/jaldetix/R.java src/main/java/com/lorriria/modolibrary/R.java | sort -u > "$t/stable-ids.txt"

# libraries first, each overlaid by the next, the app's own resources last
inputs=()
for z in "${overlays[@]}"; do inputs+=(${inputs[0]:+-R} "$z"); done
rm -f "$t/flat/app.zip"
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
inputs+=(${inputs[0]:+-R} "$t/flat/app.zip")
rm -rf "$t/generated-sources/aapt"/*
aapt2 link -o "$t/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  -A src/test/assets -A src/main/assets --auto-add-overlay --no-version-vectors --stable-ids "$t/stable-ids.txt" \
  --java "$t/generated-sources/aapt" ${extra:+--extra-packages "$extra"} \
  "${inputs[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=$APP
PROPS

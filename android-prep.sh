#!/usr/bin/env bash
# Android step of the Maven build, run by exec-maven-plugin in generate-sources:
#   android-prep.sh <basedir> <build dir> <app package>
#
# Input : <build>/android/aars-main.txt and aars-test.txt, written just before by
#         maven-dependency-plugin:build-classpath (':'-separated .aar paths, nearest dependency first).
# Output: - classes of the AARs (classes.jar, libs/*.jar) unpacked into <build>/classes (main AARs)
#           and <build>/test-classes (test-only AARs: androidx.test:monitor, espresso-idling-resource),
#         - R.java for the app package and for every library package (aapt --extra-packages)
#           in <build>/generated-sources/aapt,
#         - the resource apk <build>/android/resources.ap_ (binary manifest, resources.arsc, res/, assets/),
#         - com/android/tools/test_config.properties for Robolectric
#           in <build>/generated-test-resources/robolectric.
# Needs : bash, unzip, aapt, android-framework-res (apt-get install aapt android-framework-res unzip).
set -euo pipefail

basedir=$(cd "${1:?basedir}" && pwd)
mkdir -p "${2:?build directory}"
build=$(cd "$2" && pwd)
app_package=${3:?app package}

AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
res=$basedir/src/main/res
assets=$basedir/src/main/assets
work=$build/android
gen=$build/generated-sources/aapt
robo=$build/generated-test-resources/robolectric/com/android/tools

command -v "$AAPT" >/dev/null || { echo "android-prep: $AAPT not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
[ -f "$manifest" ] || { echo "android-prep: $manifest missing" >&2; exit 1; }

split() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }

# Debian's aapt is aapt1; the AARs were built with aapt2, which accepts more. Rewrite what aapt1 rejects:
#  <id name="x"/>                              -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#  <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/> ("Attribute ... has already been defined")
#  "@id/x" used before the "@+id/x" defining it -> "@+id/x" in layouts etc.   ("No resource found that matches")
aapt1_fixups() {
  local f
  for f in "$1"/res/*/*.xml; do
    [ -f "$f" ] || continue
    case $f in
      */res/values*) sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$f" ;;
      *) sed -i 's|"@id/|"@+id/|g' "$f" ;;
    esac
  done
}

# unpack <prefix> <aar>... : unzip each AAR once into <build>/android/aar/<prefix><nnn>-<name>; print the dirs
unpack() {
  local prefix=$1 n=0 aar dir
  shift
  for aar in "$@"; do
    n=$((n + 1))
    dir=$work/aar/$prefix$(printf '%03d' $n)-$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      aapt1_fixups "$dir"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

# classes <output dir> <aar dir>... : unzip keeps the entries' dates, so maven-compiler-plugin
# does not see a changed class path on the next build. A stamp skips the work when nothing changed.
classes() {
  local out=$1 stamp=$1/META-INF/android-prep.aars d jar
  shift
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$*" ]; then return 0; fi
  mkdir -p "$out/META-INF"
  for d in "$@"; do
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null; fi
    done
  done
  echo "$*" > "$stamp"
}

main_aars=$(split "$work/aars-main.txt")
# the test list holds the main AARs too: keep only the test-only ones
test_aars=$(split "$work/aars-test.txt" | grep -vxF -f <(echo "$main_aars") || true)
main_dirs=$(unpack m $main_aars)
test_dirs=$(unpack t $test_aars)
classes "$build/classes" $main_dirs
classes "$build/test-classes" $test_dirs

# aapt: the app's res first (it wins), then each AAR's res as an overlay, in Maven's order (nearest first).
# --extra-packages writes the same R class for each library package that has resources (R.txt not empty).
args=(package -f -m --auto-add-overlay --no-crunch -M "$manifest" -I "$FRAMEWORK_RES")
[ -d "$res" ] && args+=(-S "$res")
packages=()
for d in $main_dirs; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$app_package" ]; then packages+=("$p"); fi
  fi
done
[ ${#packages[@]} -gt 0 ] && args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
[ -d "$assets" ] && args+=(-A "$assets")
args+=(-J "$gen" -F "$work/resources.ap_")

# skip aapt (and so javac's recompile of R) when neither inputs nor this script changed
fingerprint=$( { echo "${args[*]}"; find "$0" "$manifest" "$res" "$assets" -type f -printf '%p %T@ %s\n' 2>/dev/null || true; } | sort | md5sum | cut -d' ' -f1)
if [ -f "$work/resources.ap_" ] && [ -d "$gen" ] && [ "$(cat "$work/aapt.fingerprint" 2>/dev/null)" = "$fingerprint" ]; then
  echo "android-prep: resources unchanged, aapt skipped"
else
  rm -rf "$gen" "$work/resources.ap_" && mkdir -p "$gen"
  "$AAPT" "${args[@]}"
  echo "$fingerprint" > "$work/aapt.fingerprint"
  echo "android-prep: aapt linked $(grep -c . <<<"$main_dirs") AARs, R for $app_package + ${#packages[@]} library packages"
fi

mkdir -p "$robo"
cat > "$robo/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_resources=$res
android_merged_assets=$assets
android_resource_apk=$work/resources.ap_
android_custom_package=$app_package
EOF

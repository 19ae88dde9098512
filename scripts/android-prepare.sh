#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven copied into
# target/aars/{main,test}-files, puts their classes on the class path (target/classes and
# target/test-classes), patches their res/ for Debian's aapt 1, and runs aapt once to make R for
# navovo.blehelper and every library package, compiled into target/classes, plus the resource APK
# that Robolectric loads (target/android/resources.ap_). Work already done is skipped.
# Usage: android-prepare.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/android" "$target/generated-sources/r"

unpack() { # $1 = main|test, $2 = class output dir
  local kind=$1 out=$2 aar dir
  for aar in "$aars/$kind-files"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/$kind/$(basename "$aar" .aar)
    [ -e "$dir/.done" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1: <id name=".."/> in values, format= on android: attrs, forward @id/ references
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr\s+format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || true
      unzip -q -o "$jar" 'META-INF/*.kotlin_module' 'META-INF/services/*' -d "$out" 2>/dev/null || true
    done
    touch "$dir/.done"
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"
# Kotlin 1.7 cannot read room-rxjava2's Kotlin 2 module file.
rm -f "$target/classes/META-INF/room-rxjava2_release.kotlin_module"

# aapt: only when the manifest, the app's res/ or the AAR set changed since the last run.
stamp=$target/android/.aapt-stamp
if [ -e "$stamp" ] && [ -z "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$aars/main" -maxdepth 3 -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
args=(package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$framework" -S "$base/src/main/res")
packages=()
for dir in "$aars"/main/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt "${args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_" --output-text-symbols "$target/android"
# R is compiled once here, so kotlinc and javac read it from target/classes.
find "$target/generated-sources/r" -name R.java > "$target/android/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 11 -d "$target/classes" @"$target/android/r-sources.txt"
touch "$stamp"

#!/usr/bin/env bash
# Unpacks the .aar dependencies (copied to <target>/aar by maven-dependency-plugin) and runs Debian's aapt:
# classes.jar goes into <target>/classes, res/ is kept for aapt, and R.java for the app and every library
# package with an R.txt lands in <target>/generated-sources/r; the packaged resources in <target>/resources.ap_.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$T/main-src"
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"
res_args=(-S "$ROOT/src/main/res")
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # Debian's aapt reads no <id> tag
      grep -rlE '<id ' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
    fi
    touch "$dir/.done"
  fi
  # a class folder that a newer build left out
  [ -f "$dir/classes.jar" ] && [ ! -f "$T/classes/.aar-$name" ] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' && touch "$T/classes/.aar-$name"
  # Kotlin finds an aar's top-level functions (core-ktx's SharedPreferences.edit, ...) through its META-INF/*.kotlin_module
  [ -f "$dir/classes.jar" ] && [ ! -f "$T/classes/.kt-$name" ] && { unzip -qq -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; touch "$T/classes/.kt-$name"; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

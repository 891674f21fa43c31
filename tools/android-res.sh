#!/usr/bin/env bash
# Prepares Android inputs for the Maven build (run by exec-maven-plugin at generate-sources).
#  1. every AAR copied by maven-dependency-plugin: classes.jar (+ libs/*.jar) unzipped into
#     target/classes (main AARs) or target/test-classes (test-only AARs); res/ kept aside
#  2. aapt1-compatibility rewrite of library res (aapt2-only syntax)
#  3. aapt: app res + all library res -> R.java for the app and every library package,
#     and target/resources.ap_ (binary resources for Robolectric)
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PACKAGE=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$BUILD/generated-sources/r
LIBRES=$BUILD/aar-res
rm -rf "$GEN" "$LIBRES"; mkdir -p "$GEN" "$LIBRES" "$BUILD/classes" "$BUILD/test-classes"

unpack_classes() { # aar destdir
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"
  done
  rm -rf "$tmp"
}

RES_ARGS=(); PKGS=()
for aar in "$BUILD"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" "$BUILD/classes"
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$LIBRES/$name"
    if [ -n "$(find "$LIBRES/$name/res" -type f -print -quit)" ]; then
      RES_ARGS+=(-S "$LIBRES/$name/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$LIBRES/$name/AndroidManifest.xml" | head -1)")
    fi
  fi
done
for aar in "$BUILD"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack_classes "$aar" "$BUILD/test-classes"
done

# aapt2-only syntax found in AndroidX AARs, rewritten for aapt 1:
#  <id name="x"/>                     -> <item type="id" name="x"/>   (lifecycle, savedstate, activity)
#  <attr format=".." name="android:x"> -> <attr name="android:x">     (constraintlayout 2.x styleables)
#  "@id/x" forward references in layouts -> "@+id/x"                  (material 1.3+/1.4 layouts)
if [ -d "$LIBRES" ] && [ -n "$(ls -A "$LIBRES")" ]; then
  find "$LIBRES" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$LIBRES" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
fi

ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
aapt package -f -m --no-crunch --auto-add-overlay \
  -M "$MANIFEST" -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" -F "$BUILD/resources.ap_" \
  "${EXTRA[@]}"

mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: ${#PKGS[@]} library R packages, $(ls "$BUILD"/aars/main/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$BUILD"/aars/test/*.aar 2>/dev/null | wc -l) test AARs"

#!/bin/bash
# Resource step of the Maven build (no Android SDK here): unpacks each AAR dependency, puts its classes on the
# class path (target/classes, test AARs into target/test-classes), compiles src/main/res together with the AARs'
# res through Debian's aapt into R.java and a resource table, and tells Robolectric where they are.
set -e
BUILD="$1"
FRAMEWORK="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
UNPACKED="$BUILD/aar-unpacked"
mkdir -p "$UNPACKED" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r" "$BUILD/assets"

unpack() { # aar, classes dir
    local name dir
    name="$(basename "$1" .aar)"
    dir="$UNPACKED/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt 10 does not read these newer forms: rewrite them with the same meaning
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        fi
        touch "$dir/.done"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"; done
    true
}

RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES="com.cyvelor.admoblib"
for aar in "$BUILD"/aars/main/*.aar; do
    unpack "$aar" "$BUILD/classes"
    dir="$UNPACKED/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$BUILD/assets/"
    if [ -s "$dir/R.txt" ]; then
        PACKAGES="$PACKAGES:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
for aar in "$BUILD"/aars/test/*.aar; do
    [ -f "$BUILD/aars/main/$(basename "$aar")" ] || unpack "$aar" "$BUILD/test-classes"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$BUILD/assets/"

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    "${RES_ARGS[@]}" -A "$BUILD/assets" -J "$BUILD/generated-sources/r" \
    --extra-packages "$PACKAGES" -F "$BUILD/resources.ap_"

CONFIG="$BUILD/test-classes/com/android/tools"
mkdir -p "$CONFIG"
cat > "$CONFIG/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BUILD/assets
android_resource_apk=$BUILD/resources.ap_
android_custom_package=com.cyvelor.photovault
EOF

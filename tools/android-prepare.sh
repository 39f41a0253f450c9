#!/bin/sh
# Unpacks the AAR dependencies onto the class path and makes R and the resource
# APK with Debian's aapt. Called by the pom in generate-sources: $1 basedir, $2 build dir.
set -e
BASE="$1"; OUT="$2"
mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
RES_ARGS=""; PKGS=""
for aar in "$OUT"/aar-files/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$OUT/aars/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes"
        for lib in "$dir"/libs/*.jar; do
            [ -e "$lib" ] && unzip -q -o "$lib" -d "$OUT/classes"
        done
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS="${PKGS:+$PKGS:}$pkg"
    fi
done
ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
aapt package -f -m --auto-add-overlay \
    -J "$OUT/generated-sources/r" \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" $RES_ARGS $ASSETS \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$PKGS" \
    -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=cn.telvobex.feoa
PROPS

#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths, and builds R and the resource table with Debian's aapt for the build and Robolectric.
set -e
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES= PKGS=
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    case "$aar" in */androidx.test.*) (cd "$T/test-classes" && jar xf "$d/classes.jar"); continue ;; esac
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app.ap_" \
    --extra-packages "${PKGS#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.garnetec.piratecorsaireditor
END

#!/bin/sh
# Unpacks the support-library AARs copied to target/aar, puts their classes on the class path
# and links their resources with the app's through aapt into R.java and target/resources.ap_.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x gen && mkdir -p aar-x gen classes
packages=""
libres=""
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "aar-x/$name"
    unzip -qo "$aar" -d "aar-x/$name"
    if [ -f "aar-x/$name/classes.jar" ]; then
        unzip -qo "aar-x/$name/classes.jar" -d classes
    fi
    if [ -d "aar-x/$name/res" ] && [ -n "$(ls "aar-x/$name/res")" ]; then
        libres="$libres -S aar-x/$name/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-x/$name/AndroidManifest.xml" | head -n 1)
        packages="${packages:+$packages:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $libres \
    -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_

#!/bin/sh
# Called by maven-antrun-plugin at generate-sources as: aar.sh TARGET_DIR AAR...
# Unpacks each AAR, puts its classes into TARGET_DIR/classes, then runs Debian's aapt once over
# the app's resources and every AAR's to make the R classes and TARGET_DIR/resources.apk.
set -e
target=$1; shift
mkdir -p "$target/classes" "$target/aar" "$target/r"
res="-S src/main/res"
packages=
for aar in "$@"; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 wants <item type="id"> where the AARs write <id>.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $dir/res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$target/r" -F "$target/resources.apk"
javac -nowarn -d "$target/classes" $(find "$target/r" -name R.java)

#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, makes the R classes and the
# resource table with Debian's aapt, writes Robolectric's test config and builds the cipher replacement.
set -euo pipefail
target=$1; app=$2; extra=$3; java_home=$4
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

unpack() { # unpack <aar folder> <classes folder>
    for f in "$1"/*.aar; do
        d=$aar/x/$(basename "$f" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -qo "$f" -d "$d"
            for j in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
            done
        fi
        echo "$d"
    done
}
main_aars=$(unpack "$aar/main" "$target/classes")
unpack "$aar/test" "$target/test-aar-classes" >/dev/null

res=()
[ -d src/main/res ] && res+=(-S src/main/res)
for d in $main_aars; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    extra="$extra:$pkg"
    # androidx core and coordinatorlayout clash with the support library's own copies of the same attributes
    case $(basename "$d") in androidx.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra" $( [ -d src/main/assets ] && echo -A src/main/assets )

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app
android_merged_assets=$PWD/src/main/assets
PROPS

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libtcipher-lib.so" stubs/native/tcipher.c

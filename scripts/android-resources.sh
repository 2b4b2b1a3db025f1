#!/usr/bin/env bash
# Puts the AndroidX AARs' classes on the class path and builds R plus the resources apk with
# Debian's aapt. Called by Maven (generate-sources) with the main and test-only AAR lists.
set -euo pipefail
main_aars="${1:-}"
test_aars="${2:-}"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=()
packages=()
unpack() { # aar, class dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$t/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
    if [ "$2" = "$t/classes" ] && [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
        res_args+=(-S "$dir/res")
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        case "$pkg" in
            androidx.cardview|androidx.lifecycle.ktx|androidx.savedstate.ktx|"") ;;
            *) packages+=("$pkg") ;;
        esac
    fi
}
IFS=':' read -ra list <<< "$main_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$t/classes"; done
IFS=':' read -ra list <<< "$test_aars"
for aar in "${list[@]}"; do [ -n "$aar" ] && unpack "$aar" "$t/test-classes"; done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

here=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$t/resources.ap_
android_custom_package=com.lorrania.mir2.google
PROPS

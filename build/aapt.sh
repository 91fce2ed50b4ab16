#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into the build's classes, res/ to aapt), then links the app's
# resources with Debian's aapt into R.java and resources.ap_, and tells Robolectric where they are.
set -euo pipefail
out=$1
aars=$out/aar-unpacked
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=() packages=com.jalnenor.statement
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar) dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        if [ -d "$dir/res/values" ]; then  # constructs that aapt v1 rejects
            sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g;
                       s#(<attr name="android:[^"]*") format="[^"]*"#\1#g;
                       s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' "$dir"/res/values/*.xml
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"

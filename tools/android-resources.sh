#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the classpath,
# compiles the app's and the libraries' resources with Debian's aapt into R.java and
# target/resources.ap_, and writes the config that tells Robolectric where they are.
# Usage: tools/android-resources.sh FRAMEWORK_RES_APK   (run from the project's root)
set -euo pipefail
framework=$1
target=$PWD/target
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/merged-assets"

unjar() { # unzip a jar's classes into a classes folder
    unzip -qo "$1" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
}

res_args=(-S src/main/res)
asset_args=()
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/merged-assets/"
for scope in main test; do
    classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
    for aar in "$target"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$classes"
        for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unjar "$jar" "$classes"; done
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            # Rewrite the library's resources into what aapt v1 with the API 29 framework reads.
            find "$dir/res" -maxdepth 1 -type d -name '*-v3?' -exec rm -rf {} +
            find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
                s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1; $s =~ s/<attr format="[^"]*" (name="android:)/<attr $1/g; $s =~ s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; $s }gse;
                s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
            ' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
            res_args+=(-S "$dir/res")
        fi
    done
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" -A "$target/merged-assets" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2:androidx.swiperefreshlayout:androidx.camera.view:com.airbnb.lottie:com.google.android.material \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/merged-assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyvizo.pet
EOF

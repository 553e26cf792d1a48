#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars, puts their classes on the class path
# (target/classes), and has Debian's aapt make the R classes and the resource apk that
# Robolectric loads. Called by Maven in generate-sources; arguments: basedir framework-res.apk
set -euo pipefail
base=$1 framework=$2
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res_args=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt 10 does not know the <id name="x"/> shorthand of newer AARs.
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
log=$target/aapt.log
if ! aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.coordinatorlayout:androidx.recyclerview:androidx.swiperefreshlayout:androidx.transition:androidx.viewpager2:com.google.android.material:com.shawnlin.numberpicker:com.google.android.gms.common \
    >"$log" 2>&1; then
  cat "$log" >&2
  echo "aapt failed; see $log" >&2
  exit 1
fi
cat >"$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.meltenia.mycampervan
PROPS

#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes on the class paths, and
# compiles src/main/res with the AARs' res through aapt into R classes and the resource APK
# that Robolectric loads (target/resources.ap_, with src/main/assets packed in).
set -euo pipefail
base=$1 target=$2 framework=$3
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=() packages=(com.renvenix.baselib)
for scope in compile runtime test; do
  [ -d "$target/aar/$scope" ] || continue
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      if [ "$scope" = test ]; then
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*.kotlin_module' -d "$target/test-classes"
        continue
      fi
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"; done
      # aapt v1 rejects <id name="x"/> and format on android: attrs inside declare-styleable.
      for values in "$dir"/res/values*/*.xml; do
        [ -f "$values" ] || continue
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' "$values"
      done
    fi
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  done
done

# The installed package is the application id that BuildConfig gives; R stays in the manifest's
# package. Robolectric reads the merged manifest, with the class names written out in full.
app_id=$(sed -n -E 's/.*APPLICATION_ID = "([^"]+)".*/\1/p' "$base/src/main/java/com/renvenix/batterytest/BuildConfig.java")
mkdir -p "$target/merged"
sed -e "s#package=\"com.renvenix.batterytest\"#package=\"$app_id\"#" \
    -e 's#android:name="\.#android:name="com.renvenix.batterytest.#g' \
    "$base/src/main/AndroidManifest.xml" > "$target/merged/AndroidManifest.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" --rename-manifest-package "$app_id" \
  -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

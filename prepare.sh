#!/usr/bin/env bash
# Runs before Maven: fetches the AARs that pom.xml names (execution "aars"), puts the classes of all of
# them into one jar (target/aar/aar-classes.jar, a system dependency in pom.xml) and links the app's
# resources with those of the libraries through Debian's aapt, which writes the R classes and the
# resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
A=target/aar
mvn -q -B dependency:copy@aars dependency:copy@aar-classes
rm -rf "$A/classes" "$A/res" "$A/tmp" target/generated-sources/r
mkdir -p "$A/classes" "$A/res" "$A/tmp" target/generated-sources/r
res_args=()
packages=()
for f in "$A"/files/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "$A/tmp"/*
  unzip -qo "$f" -d "$A/tmp"
  [ -f "$A/tmp/classes.jar" ] && unzip -qo "$A/tmp/classes.jar" -d "$A/classes"
  if [ -d "$A/tmp/res" ] && [ -n "$(ls -A "$A/tmp/res")" ]; then
    mv "$A/tmp/res" "$A/res/$n"
    # aapt (v1) reads ids declared as <item type="id">, not as <id>
    find "$A/res/$n" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$A/res/$n")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$A/tmp/AndroidManifest.xml" | head -1)")
  fi
done
for f in "$A"/classes-only/*.aar; do
  unzip -p "$f" classes.jar > "$A/tmp/classes.jar" && unzip -qo "$A/tmp/classes.jar" -d "$A/classes"
done
# Kotlin finds the top-level functions of a library (core-ktx) through its .kotlin_module file
find "$A/classes/META-INF" -type f ! -name "*.kotlin_module" -delete
jar cf "$A/aar-classes.jar" -C "$A/classes" .
extra=$(IFS=:; echo "com.brinodex.vds.apputil:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J target/generated-sources/r -F "$A/resources.ap_"

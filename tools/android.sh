#!/bin/bash
# Android steps Maven has no plugin for here (called by exec-maven-plugin in generate-sources):
# unpacks the AARs Maven resolved onto the class path, runs Debian's aapt v1 over the app's and the
# libraries' resources (R.java + resources.ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# unpack: $1 = list file written by maven-dependency-plugin, $2 = where the classes go
unpack() {
  [ -s "$1" ] || return 0
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      # aapt v1 does not read aapt2-only syntax in some libraries' values
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} + 2>/dev/null || true
      touch "$dir/.done"
    fi
    if [ ! -f "$2/.aar-$name" ]; then
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
      touch "$2/.aar-$name"
    fi
    echo "$dir"
  done
}
MAIN=$(unpack $T/aar-main.txt $T/classes)
# test-only AARs (e.g. androidx.test:monitor) ride on the test output folder
tr ':' '\n' < $T/aar-test.txt | grep -vxF -f <(tr ':' '\n' < $T/aar-main.txt) | paste -sd: > $T/aar-testonly.txt || true
unpack $T/aar-testonly.txt $T/test-classes > /dev/null

# resources: the app's first (the first -S wins), then every main AAR's
# every id the libraries name, declared once: aapt v1 rejects a forward @id/x before its @+id/x
mkdir -p $T/ids/values
grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $(for d in $MAIN; do [ -d $d/res ] && echo $d/res; done) | sed -E 's#@\+?id/##' | sort -u |
  awk 'BEGIN{print "<resources>"} {print "<item type=\"id\" name=\""$1"\"/>"} END{print "</resources>"}' > $T/ids/values/ids.xml
RES=(-S src/main/res)
PKGS=()
for dir in $MAIN; do
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ "$pkg" != com.zalsato ] && PKGS+=("$pkg")
  fi
done
RES+=(-S $T/ids)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
STAMP=$T/resources.ap_
if [ ! -f $STAMP ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets pom.xml -newer $STAMP 2>/dev/null | head -1)" ]; then
  rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
    "${RES[@]}" "${ASSETS[@]}" -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $STAMP
  # aapt v1 writes attribute docs into every R.java; javac is far faster without them
  find $T/generated-sources/r -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$STAMP
android_custom_package=com.zalsato
EOF

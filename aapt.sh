#!/bin/bash
# exec-maven-plugin, generate-sources: AAR classes -> target/(test-)classes; aapt -> R.java + target/app.ap_; test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
T=target GEN=target/generated-sources/r SRC=src/main/java
mkdir -p $T/classes $T/test-classes $GEN
# the sources in the build: src/main/java less the pom's exclusion list ($1: patterns), as links in target/src
rm -rf $T/src; cp -rs "$PWD/$SRC" $T/src
(cd $T/src && shopt -s globstar nullglob && for p in ${1:-}; do rm -rf $p; done)
res=(-S src/main/res) pkgs=()
for a in $T/aar/*/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  case $d in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt1 form
    find $d/res -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
# R packages the sources use: import x.y.R / x.y.R.id.z / own package of files using a bare R. without import
pkgs+=($( { grep -rhoE '^import +[a-zA-Z0-9_.]+\.R *;? *$' $SRC | sed -E 's/^import +//; s/\.R *;? *$//'
           grep -rhoE '(^|[^a-zA-Z0-9_.])[a-z][a-zA-Z0-9_]*(\.[a-zA-Z0-9_]+)+\.R\.[a-z]+\.' $SRC | sed -E 's/^[^a-z]//; s/\.R\.[a-z]+\.$//'
           for f in $(grep -rlE '(^|[^a-zA-Z0-9_.])R\.[a-z]+\.' $SRC); do
             grep -qE '^import +[a-zA-Z0-9_.]+\.R *;? *$' $f || sed -nE 's/^package +([a-zA-Z0-9_.]+).*/\1/p' $f; done
         } | grep -vx android | sort -u || true))
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $GEN -F $T/app.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties

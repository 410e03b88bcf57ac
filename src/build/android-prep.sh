#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied the AARs).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}/ and puts
#     its classes on Maven's class paths:
#       target/aar/main/*.aar: classes.jar (+ libs/*.jar) -> target/classes
#       target/aar/test/*.aar: classes.jar (+ libs/*.jar) -> target/test-classes
#  2. runs Debian's aapt (aapt1) over src/main/res + the AARs' res/ dirs:
#       target/generated-sources/r/**/R.java   app R + one R per library package that has resources
#       target/aapt/resources.ap_              compiled resources + binary manifest, for Robolectric
# Needs: bash, unzip, aapt, /usr/share/android-framework-res/framework-res.apk
#   (apt-get install -y aapt android-framework-res unzip)
set -euo pipefail

BASEDIR=$1
BUILD=$2
APP_PACKAGE=$3
APP_EXTRA=${4:-}   # more packages of the app's own code that read R (colon-separated)
AAR=$BUILD/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$BUILD/generated-sources/r
OUT=$BUILD/aapt

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-prep: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- 1. AAR classes ------------------------------------------------------------------------
# maven-dependency-plugin copied the .aar files to target/aar/{main,test}/<groupId>.<artifactId>-<version>.aar
unpack_aars() { # $1 = main|test, $2 = where the classes go
  local kind=$1 dest=$2 n=0 aar dir name stamp
  mkdir -p "$dest/.aar-stamps"
  shopt -s nullglob
  for aar in "$AAR/$kind"/*.aar; do
    dir=${aar%.aar}
    name=$(basename "$dir")
    stamp=$dest/.aar-stamps/$name
    # already unpacked by an earlier run, and the .aar is unchanged: skip
    if [ -f "$stamp" ] && [ -d "$dir" ] && [ "$stamp" -nt "$aar" ]; then continue; fi
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"     # AndroidManifest.xml, classes.jar, R.txt, res/, libs/ ...
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]   # 11: the jar holds only META-INF/
      n=$((n + 1))
    done
    touch "$stamp"
  done
  shopt -u nullglob
  echo "android-prep: unpacked $n jar(s) from $AAR/$kind/*.aar into $dest"
}
unpack_aars main "$BUILD/classes"
unpack_aars test "$BUILD/test-classes"

# ---- 2. aapt -------------------------------------------------------------------------------
# The app's res/ comes first (it wins over the libraries), then every AAR that has a res/ dir.
RES_ARGS=()
[ -d "$APP_RES" ] && RES_ARGS+=(-S "$APP_RES")
[ -d "$APP_ASSETS" ] && RES_ARGS+=(-A "$APP_ASSETS")
EXTRA_PKGS=()
shopt -s nullglob
for dir in "$AAR"/main/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  # a library whose R.txt is non-empty has code that reads <its package>.R
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && EXTRA_PKGS+=("$pkg")
  fi
done
shopt -u nullglob
[ -n "$APP_EXTRA" ] && EXTRA_PKGS+=(${APP_EXTRA//:/ })
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)

# aapt writes into a scratch dir; R.java files are copied to $GEN only when their text changed,
# so that an unchanged R.java does not make maven-compiler-plugin recompile everything.
TMP=$BUILD/aapt-tmp
rm -rf "$TMP" "$OUT"
mkdir -p "$TMP/r" "$OUT" "$GEN"
set -x
aapt package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  --custom-package "$APP_PACKAGE" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$TMP/r" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null
(cd "$TMP/r" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$TMP/r/$f" "$GEN/$f"; then mkdir -p "$(dirname "$GEN/$f")"; cp "$TMP/r/$f" "$GEN/$f"; fi
done
(cd "$GEN" && find . -name R.java) | while read -r f; do [ -f "$TMP/r/$f" ] || rm -f "$GEN/$f"; done
rm -rf "$TMP"
echo "android-prep: R.java for $APP_PACKAGE and $(echo "$EXTRA" | tr ':' ' ' | wc -w) library package(s); resources in $OUT/resources.ap_"

#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources): android-res.sh <basedir> <build dir>
# <build>/aars.txt and <build>/test-aars.txt are written by dependency:build-classpath (initialize).
# 1. unpacks each AAR; merges its classes.jar (+ libs/*.jar) into <build>/classes (main AARs) or
#    <build>/test-classes (test-only AARs), so kotlinc, javac and surefire/Robolectric all see them;
# 2. runs Debian's aapt over src/main/res + every AAR's res/: R.java for the app package and, via
#    --extra-packages, for every library package (compiled here into <build>/classes); plus the
#    resource apk (<build>/resources.ap_) that Robolectric loads.
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

# up to date? (same AAR lists, no newer res/manifest/script, outputs present) -> skip
stamp=$out/android-res.stamp
if [ -f "$stamp" ] && [ -f "$out/resources.ap_" ] && [ -f "$out/classes/androidx/core/R.class" ] \
   && cat "$out/aars.txt" "$out/test-aars.txt" | cmp -s - "$stamp" \
   && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$0" \
              -newer "$stamp" 2>/dev/null | head -n1)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
IFS=: read -ra main < "$out/aars.txt" || true
IFS=: read -ra all < "$out/test-aars.txt" || true
res=(); pkgs=(); n=0; assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
for aar in "${all[@]}"; do
  [[ $aar == *.aar ]] || continue
  dest=$out/test-classes
  for m in "${main[@]}"; do [[ $m == "$aar" ]] && dest=$out/classes && break; done
  n=$((n+1)); d="$out/aar/$(printf %03d $n)-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  if [ "$dest" = "$out/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt2-only syntax that aapt 1 rejects: <id name=".."/> and format= on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt 1 also rejects forward references to ids: "@id/x" before "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${assets[@]}" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# compile the R classes once here (aapt writes every id into each package's R)
# instead of making them a source root that kotlinc + javac re-read on every build
find "$out/generated-sources/r" -name R.java > "$out/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$out/classes" @"$out/r-sources.txt"
cat "$out/aars.txt" "$out/test-aars.txt" > "$stamp"
echo "android-res: $n AARs unpacked; R.java for $(find "$out/generated-sources/r" -name R.java | wc -l) packages"

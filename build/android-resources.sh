#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks each aar of the app into its own folder, puts
# its classes on the class path (test aars on the test class path), and makes R for the app and for
# every library package with Debian's aapt (packages aapt, android-framework-res).
set -euo pipefail
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
unpack() { # folder of aars, class output
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"
    [ -d "$d" ] && continue
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$t/aars" "$t/classes"
# classes only: the support libraries that OneSignal calls at run time
if [ -d "$t/runtime-aars" ]; then unpack "$t/runtime-aars" "$t/classes"; fi
if [ -d "$t/test-aars" ]; then unpack "$t/test-aars" "$t/test-classes"; fi
res=() pkgs=()
for d in "$t"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.bradania.courtcontrol$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"

#!/usr/bin/env bash
# Run by Maven before compiling (target folder as $1): unpacks each AAR that copy-dependencies put
# in target/aar, puts its classes beside ours (the test-only ones from androidx.test beside the
# tests), and compiles all resources with Debian's aapt into R.java and target/resources.ap_,
# which Robolectric reads.
set -e
out=$1
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes" "$gen"
res=()
pkgs=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $(basename "$aar") in
    androidx.test*) into=$out/test-classes ;;
    *) into=$out/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$into" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"

# The certificate of the web-API stand-in in stubs/host, for the names that stubs/hosts points here.
if [ ! -f "$out/stand-in.p12" ]; then
  keytool -genkeypair -alias stand-in -keyalg RSA -validity 3650 -dname CN=stand-in \
    -ext SAN=dns:api.waqi.info,dns:api.openweathermap.org,dns:api.ipgeolocation.io,dns:earthquake.usgs.gov \
    -keystore "$out/stand-in.p12" -storetype PKCS12 -storepass stand-in
fi

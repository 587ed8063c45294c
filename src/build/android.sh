#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs, makes R and the resource APK with Debian's aapt,
# builds the app's native library, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/native $T/test-classes/com/android/tools
res_args=() packages=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    [ -d "$d/res" ] && python3 src/build/fix_aar_res.py "$d/res"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
gcc -shared -fPIC src/main/jni/belneTra.c -o $T/native/libbelneTra.so
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.belneTra
PROPS
# The replacement server's host names reach this machine through a hosts file, and its self-signed
# certificate is trusted through a trust store; tests and the start point the JVM at both.
hosts="auth.server.example files.example www.webhard.example www.appserver.example www.webdisk.example www.service.example www.fileshare.example"
printf '127.0.0.1 localhost %s\n' "$hosts" > $T/hosts
if [ ! -f $T/stub-server.jks ]; then
  san=$(for h in $hosts localhost; do printf 'dns:%s,' $h; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=${san%,}" \
    -keystore $T/stub-server.jks -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/stub-server.jks -storepass changeit -file $T/stub-server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stub-server.cer -keystore $T/stub-trust.jks -storepass changeit >/dev/null 2>&1
fi

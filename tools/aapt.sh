#!/usr/bin/env bash
# Build step that Maven runs in generate-sources, after copy-dependencies has put the AARs in
# target/aar (the app's) and target/aar-test (Robolectric's). It unpacks each AAR, puts its
# classes where javac (target/classes) or surefire (target/aar-test-classes) sees them, compiles
# the app's and the libraries' resources with Debian's aapt into target/resources.ap_ and the R
# classes, and makes the signup stub's key pair and the trust store that runs use.
set -euo pipefail
t=$PWD/target
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r"
res=() packages=
for aar in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  classes=$t/classes
  case $aar in "$t"/aar-test/*) classes=$t/aar-test-classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    # This aapt takes no <id name=".."/> in values, only <item type="id" name=".."/>.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "${packages#:}"
if [ ! -f "$t/signup-truststore.p12" ]; then
  keytool -genkeypair -alias signup -keyalg RSA -dname CN=signup.example -ext SAN=dns:signup.example \
    -validity 365 -storetype PKCS12 -keystore "$t/signup-keystore.p12" -storepass changeit
  keytool -exportcert -alias signup -keystore "$t/signup-keystore.p12" -storepass changeit -file "$t/signup.cer"
  keytool -importcert -noprompt -alias signup -file "$t/signup.cer" -storetype PKCS12 \
    -keystore "$t/signup-truststore.p12" -storepass changeit
fi

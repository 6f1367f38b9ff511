#!/bin/bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths, makes R and the
# resource package with aapt, writes Robolectric's config, and makes the stub server's key and
# the trust store that the tests and the start are given (pom.xml, surefire's argLine).
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    for aar in "$t"/aar/$kind/*.aar; do
        dir=$t/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
        done
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
        fi
    done
done
rm -rf "$t/classes/META-INF"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

cat >"$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.miledor.epayslips
EOF

if [ ! -f "$t/trust.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=epayslip.example \
        -ext SAN=dns:payslip-portal.example,dns:epayslip.example \
        -keystore "$t/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore "$t/stub.p12" -storepass changeit -file "$t/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$t/stub.cer" \
        -keystore "$t/trust.p12" -storetype PKCS12 -storepass changeit
fi

# Compiles src/main/res with every AAR's res (Debian's aapt, API 29 framework) and writes the R classes
# for the manifest package and each package that the code reads R through.
set -e
A=../libs/target/aar; S=""; P=""
for d in $A/*/; do d=${d%/}; [ -d $d/res ] && S="$S -S $d/res"; [ -f $d/AndroidManifest.xml ] && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; done
sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' $A/*/res/values*/*.xml
sed -i 's#"@id/#"@+id/#g' $A/*/res/layout*/*.xml
OWN=com.tormelin.app.ereader:com.tormelin.ereader.core:com.tormelin.component.customservice:com.tormelin.component.widgets:com.tormelin.component.emoji:com.tormelin.ereader.pay.base:com.tormelin.ereader.pay.wechat:com.tormelin.ereader.pay.alipay:com.tormelin.ereader.push.umeng:com.tapjoy.sdk:androidx.media
mkdir -p target/gen target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets $S -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ --extra-packages $OWN${P}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.tormelin.ereader3\n' "$PWD/target/resources.ap_" "$(cd ..; pwd)/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties

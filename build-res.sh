#!/usr/bin/env bash
# Packages src/main/res, the manifest and the assets with aapt, keeping the ids of the committed
# R.java: public.xml (and ids.xml for the view ids) are generated from it. The package is handed
# to Robolectric through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
out=${1:-target}
mkdir -p "$out/res" "$out/aapt-gen" "$out/res-config/com/android/tools"
rm -rf "$out/res"; cp -r src/main/res "$out/res"; mkdir -p "$out/res/values"
IDS="$out/res/values/ids.xml" awk '/static final class/ { type = $5 }
     /public static final int [a-zA-Z_0-9]+ = [0-9]+;/ && type != "styleable" {
         v = $7; sub(";", "", v)
         printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, $5, v
         if (type == "id") ids = ids sprintf("    <item type=\"id\" name=\"%s\"/>\n", $5) }
     BEGIN { print "<resources>" }
     END { print "</resources>"; printf "<resources>\n%s</resources>\n", ids > ENVIRON["IDS"] }' \
    src/main/java/com/meltara/zhwj/R.java > "$out/res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" -J "$out/aapt-gen"
echo "android_resource_apk=$(cd "$out" && pwd)/resources.ap_" > "$out/res-config/com/android/tools/test_config.properties"

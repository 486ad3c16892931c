#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res/ is
# linked with the app's by Debian's aapt into R classes and target/resources.ap_ (read by Robolectric).
set -e
cd target
rm -rf aar-res && mkdir -p classes aar-res generated-sources/r
args=() packages=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "aar-res/$name"
    [ -f "aar-res/$name/classes.jar" ] && unzip -qo "aar-res/$name/classes.jar" -d classes
    if [ -d "aar-res/$name/res" ]; then
        # aapt 1 rejects <id name="x"/> in values: write it as an item.
        sed -i 's/<id name=/<item type="id" name=/g' "aar-res/$name"/res/values*/*.xml 2>/dev/null || true
        args+=(-S "aar-res/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-res/$name/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$extra"

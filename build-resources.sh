#!/usr/bin/env bash
# Links src/main/res with the AARs' resources through Debian's aapt (run by Maven in generate-sources):
# writes target/resources.ap_ and the AARs' R classes, and unpacks the AARs' classes, which Maven
# puts on no class path, into target/classes (test-scoped ones into target/test-classes).
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aarx $T/res $T/generated-sources/aapt
mkdir -p $T/aarx $T/classes $T/test-classes $T/generated-sources/aapt
cp -r src/main/res $T/res
resdirs=() packages=()
for aar in $T/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") dir=$T/aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  classes=$T/classes
  [ "$scope" = test ] && classes=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $classes
  done
  [ -d "$dir/res" ] || continue
  # aapt v1 reads neither the <id name=".."/> shorthand nor android:lStar (API 31).
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' {} +
  resdirs+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.fragment's R is committed in src/main/java.
  [ "$package" = androidx.fragment ] || packages+=("$package")
done
# The committed R classes' ids are pinned; aapt v1 keeps attr at 0x7f01, so attr and anim can't be.
{
  echo '<resources>'
  awk '/class [a-z]+ /{ type = $5 }
       / int [A-Za-z0-9_]+ = 0x7f/ && type != "attr" && type != "anim" {
         name = $4; id = $6; sub(/;/, "", id)
         if (type == "style") gsub(/_/, ".", name)
         if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>"
         print "  <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>"
       }' src/main/java/com/garretia/chutan/R.java src/main/java/androidx/fragment/R.java
  echo '</resources>'
} > $T/res/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $T/generated-sources/aapt/com/garretia/chutan/R.java

#!/usr/bin/env bash
# Run by Maven before compiling: fetches the libraries in android-deps.txt (no transitives), unpacks
# their classes into target/classes, and links all resources with aapt into R and target/res.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target/android
rm -rf "$out" && mkdir -p "$out/gen" "$out/aar" target/classes
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>android-deps</artifactId><version>1</version><dependencies>'
  while IFS=: read -r group artifact version type; do
    echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type>"
    echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
  done <android-deps.txt
  echo '</dependencies></project>'
} >"$out/pom.xml"
mvn -B -q -f "$out/pom.xml" dependency:copy-dependencies -DoutputDirectory=lib
resources=() packages=()
for library in "$out"/lib/*; do
  case "$library" in
    *.jar) unzip -qo "$library" -d target/classes ;;
    *.aar)
      dir="$out/aar/$(basename "$library" .aar)"
      unzip -qo "$library" -d "$dir"
      unzip -qo "$dir/classes.jar" -d target/classes
      [ -d "$dir/res" ] && resources+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
  esac
done
# aapt v1 reads neither <id name="x"/> nor android:lStar in the libraries' values.
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"[^>]*/>|<item name="\1" type="id"/>|g' -e '/<attr name="android:lStar"/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F target/res.ap_ \
  -S src/main/res "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d target/classes $(find "$out/gen" -name '*.java')

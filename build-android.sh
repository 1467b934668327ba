#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied (classes into
# target/classes, or target/test-aar-classes for test AARs) and links their resources and the app's with
# aapt2 into target/app.ap_, which Robolectric loads, and R.java for the app and each library.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r
links=() packages=()
for aar in $T/aars/*/*/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  classes=$T/classes; [[ $aar == $T/aars/test/* ]] && classes=$T/test-aar-classes
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $classes
  done
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.flata" && links+=(-R "$d/res.flata")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/app.flata
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/app.ap_ "${links[@]}" -R $T/app.flata

#!/bin/bash
# Run by Maven: the AARs' classes to target/classes, all resources linked into R and target/res.apk.
set -e
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $fw ] ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip; }
rm -rf target/x target/r && mkdir -p target/x target/r target/classes
res=() pk=()
for a in target/aar/*.aar; do
  d=target/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # This aapt doesn't know the <id> tag.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res") pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $fw \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -J target/r -F target/res.apk
javac -nowarn -d target/classes $(find target/r -name R.java)

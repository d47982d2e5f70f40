#!/bin/sh
# Extract every <name>.aar in <aar-files-dir> into <aars-dir>/<name>/ and its classes.jar
# (+ libs/*.jar) into <aars-dir>/<name>/classes/. Uses unzip, or the JDK jar tool if absent.
# usage: unpack-aars.sh <jar-executable> <aar-files-dir> <aars-dir>
set -eu
JAR=$1; SRC=$2; DEST=$3
# unzip is ~10x faster than one JVM per "jar xf"; fall back to jar when unzip is absent
x() { # x <archive> <dir>
  if command -v unzip >/dev/null 2>&1; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
mkdir -p "$DEST"
[ -d "$SRC" ] || exit 0
for aar in "$SRC"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$DEST/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out/classes"
    x "$aar" "$out"
    for j in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -e "$j" ]; then x "$j" "$out/classes"; fi
    done
    rm -rf "$out/classes/META-INF"
  fi
done

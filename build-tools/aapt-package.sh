#!/bin/sh
# aapt (v1, Debian) packaging: generates R.java for the app and for every AAR package whose
# classes reference their own R, and a resource apk (resources.arsc + compiled xml + manifest)
# for Robolectric's binary resource mode.
# usage: aapt-package.sh <basedir> <aars-dir> <r-out-dir> <res-apk> <framework-res.apk>
set -eu
BASEDIR=$1; AARS=$2; ROUT=$3; APK=$4; FRAMEWORK=$5

rm -rf "$ROUT"; mkdir -p "$ROUT" "$(dirname "$APK")"
set -- -S "$BASEDIR/src/main/res"
PKGS=""
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    set -- "$@" -S "$d/res"
  fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  # only libraries whose bytecode uses <pkg>.R$... need a generated R class
  if grep -rqaF "$(echo "$pkg" | tr . /)/R\$" "$d/classes" 2>/dev/null; then
    case ":$PKGS:" in
      *":$pkg:"*) ;;
      *) PKGS=${PKGS:+$PKGS:}$pkg ;;
    esac
  fi
done
[ -d "$BASEDIR/src/main/assets" ] && set -- "$@" -A "$BASEDIR/src/main/assets"

echo "aapt --extra-packages $PKGS"
exec aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "$@" \
  -I "$FRAMEWORK" \
  -J "$ROUT" \
  --extra-packages "$PKGS" \
  -F "$APK"

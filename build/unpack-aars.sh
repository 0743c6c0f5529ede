#!/bin/bash
# Build step: puts the classes of each AAR in $1 into $2 (main) or, for test-only AARs, $3.
set -e
for aar in "$1"/*.aar; do
  case "$(basename "$aar")" in androidx.test*) dest="$3" ;; *) dest="$2" ;; esac
  mkdir -p "$dest"
  unzip -p "$aar" classes.jar > "$1/classes.tmp.jar"
  unzip -q -o "$1/classes.tmp.jar" -d "$dest" -x 'META-INF/*'
done
rm -f "$1/classes.tmp.jar"

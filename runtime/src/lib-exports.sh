#!/bin/bash
# Prints the manifest lines for the third-party jars a bundle embeds under lib/: Bundle-ClassPath (. first) and the
# packages of those jars (those holding classes), for Export-Package. Packages the running JDK already exports
# (e.g. javax.transaction.xa) are left out: they are printed separately, for Import-Package, so the JDK's copy wins.
# Usage: runtime/src/lib-exports.sh NNN_x/target/classes/lib   (after `mvn process-resources` of that module)
# Used once per bundle to write its META-INF/MANIFEST.MF; run again when the embedded jars change.
set -e
LIB=${1:?lib folder}
JAVA=${JAVA:-java}
JDK=$("$JAVA" --list-modules | sed 's/@.*//' | while read -r m; do "$JAVA" --describe-module "$m" | awk '$1=="exports" && NF==2 {print $2}'; done | sort -u)
JARS=$(cd "$LIB" && ls *.jar | sort)
echo "Bundle-ClassPath: .,"
echo "$JARS" | sed 's#^# lib/#;s#$#,#' | sed '$ s/,$//'
PKGS=$(for j in $JARS; do unzip -Z1 "$LIB/$j" | grep '\.class$' | grep -v '^META-INF/' | sed 's#/[^/]*$##' | tr / .; done | sort -u)
echo "Export-Package (add to the bundle's own):"
comm -23 <(echo "$PKGS") <(echo "$JDK") | sed 's/^/ /;s/$/,/'
echo "Import-Package (also in the JDK):"
comm -12 <(echo "$PKGS") <(echo "$JDK") | sed 's/^/ /'

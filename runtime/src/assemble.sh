#!/bin/bash
# Lays out the runnable program (called by runtime/pom.xml at `package`; the recipe of ../shared/platform):
#   OUT/plugins/        the Eclipse 3.5 platform jars, and each project bundle as a folder <Bundle-SymbolicName>_<Bundle-Version>
#   OUT/features/       the two features the Update Manager updates (025: main and publishing), each listing its project bundles
#   OUT/native/         the stand-in native libraries (java.library.path), from 007's build
#   OUT/configuration/  config.ini, the JavaSE-17 profile Equinox 3.5 lacks, logback.xml
#   OUT/melleno         the start script
# Usage: assemble.sh OUT PLATFORM_JARS_DIR UNPACKED_BUNDLES_DIR NATIVE_DIR VERSION
set -e
OUT=$1 PLATFORM=$2 BUNDLES=$3 NATIVE=$4 VERSION=$5
SRC=$(cd "$(dirname "$0")" && pwd)
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java

rm -rf "$OUT"
mkdir -p "$OUT/plugins" "$OUT/configuration"
cp "$PLATFORM"/*.jar "$OUT/plugins/"

# one manifest header, continuation lines joined
header() { tr -d '\r' < "$1" | awk -v h="$2:" '$1==h {v=substr($0,length(h)+2); f=1; next} f && /^ / {v=v substr($0,2); next} {f=0} END {print v}'; }
for d in "$BUNDLES"/*/; do
	mf=$d/META-INF/MANIFEST.MF
	[ -f "$mf" ] || { echo "assemble: no manifest in $d" >&2; exit 1; }
	bsn=$(header "$mf" Bundle-SymbolicName | sed 's/;.*//;s/ //g')
	ver=$(header "$mf" Bundle-Version | tr -d ' ')
	cp -a "$d" "$OUT/plugins/${bsn}_${ver}"   # -a keeps the run bit of the tool wrappers
	line="   <plugin id=\"$bsn\" version=\"$ver\" download-size=\"0\" install-size=\"0\" unpack=\"true\"/>"$'\n'
	case "$bsn" in org.melleno.client.service.publishing.*) PUBLISHING+=$line ;; *) MAIN+=$line ;; esac
done

# features/<id>_<version>/feature.xml: the publishing bundles and the rest of the project's bundles (the platform jars belong
# to no feature); the install handler is the id of 025's org.eclipse.update.core.installHandlers extension; the Update Manager
# installs no feature without a licence (the About dialog's copyright)
feature() {
	mkdir -p "$OUT/features/$1_$VERSION"
	printf '%s\n%s\n%s\n%s\n%s</feature>\n' '<?xml version="1.0" encoding="UTF-8"?>' \
		"<feature id=\"$1\" label=\"melleno\" version=\"$VERSION\" provider-name=\"MelleNo\">" \
		'   <install-handler handler="org.melleno.client.update.core.PGInstallHandler"/>' \
		'   <license>Copyright (c) 2009 MelleNo. All rights reserved.</license>' "$2" > "$OUT/features/$1_$VERSION/feature.xml"
}
feature org.melleno.client.main.feature "$MAIN"
feature org.melleno.client.service.publishing.feature "$PUBLISHING"

if [ -d "$NATIVE" ]; then cp -a "$NATIVE" "$OUT/native"; else mkdir "$OUT/native"; echo "assemble: no $NATIVE (007 not built)" >&2; fi

# Equinox 3.5 knows execution environments up to JavaSE-1.6 only: without this profile every bundle stays unresolved
# ("Missing Constraint: Bundle-RequiredExecutionEnvironment"). System packages = the non-java.* packages of java.se.
MODS=$("$JAVA" --describe-module java.se | awk '$1=="requires"{print $2}')
PKGS=$(for m in $MODS; do "$JAVA" --describe-module "$m" | awk '$1=="exports" && NF==2 {print $2}'; done | grep -v '^java\.' | sort -u)
{
	echo "# Equinox 3.5 has no Java 17 profile; written by runtime/src/assemble.sh from 'java --describe-module java.se'"
	echo "org.osgi.framework.system.packages = \\"
	echo "$PKGS" | sed 's/^/ /;s/$/,\\/' | sed '$ s/,\\$//'
	echo "org.osgi.framework.executionenvironment = OSGi/Minimum-1.0,OSGi/Minimum-1.1,OSGi/Minimum-1.2,JRE-1.1,J2SE-1.2,J2SE-1.3,J2SE-1.4,J2SE-1.5,JavaSE-1.6,JavaSE-1.7,JavaSE-1.8,JavaSE-9,JavaSE-10,JavaSE-11,JavaSE-12,JavaSE-13,JavaSE-14,JavaSE-15,JavaSE-16,JavaSE-17"
	echo "osgi.java.profile.name = JavaSE-17"
} > "$OUT/configuration/JavaSE-17.profile"

# osgi.bundles: the bundles that start the platform, relative to plugins/ (the framework jar's folder), so the folder can move.
# update.configurator installs the rest: the plugins of the install folder (configuration/org.eclipse.update/platform.xml, made
# at the first start) less those of features the Update Manager unconfigured, so an installed feature's bundles replace the old
B=""
for f in $(cd "$OUT/plugins" && ls | sort); do
	case "$f" in
		*equinox.common-*) f="$f@2:start" ;;
		*update.configurator-*) f="$f@3:start" ;;
		*core.runtime-*) f="$f@start" ;;
		*) continue ;;
	esac
	B="$B${B:+,\\
 }reference:file:$f"
done
cat > "$OUT/configuration/config.ini" <<INI
# written by runtime/src/assemble.sh; the start script adds the -D flags that must not stand here (see it)
osgi.bundles.defaultStartLevel=4
osgi.bundles=$B
eclipse.product=org.melleno.client.ui.product
eclipse.application=org.melleno.client.ui.application
eclipse.ignoreApp=false
osgi.ws=gtk
osgi.os=linux
# Java 9+: JDK modules other than java.base/java.desktop/java.xml... live in the platform loader (java.sql)
osgi.parentClassloader=ext
INI

cp "$SRC/logback.xml" "$OUT/configuration/"
install -m 755 "$SRC/melleno" "$OUT/melleno"
echo "assembled $OUT ($(ls "$OUT/plugins" | wc -l) plugins)"

#!/bin/sh
# Starts the desktop console on Equinox with the Eclipse and SWT bundles Maven serves (no Tycho):
# compiles, collects the bundles under target/console/plugins (the console bundle com.ibm.ddf from
# target/classes and this folder's plugin.xml, META-INF and icons), writes
# target/console/configuration/config.ini and runs the framework from the repo root, where the
# console reads conf/ and resources/. Needs an X display (DISPLAY). Arguments go to the framework.
set -e
cd "$(dirname "$0")/.."
R=$PWD
T=$R/target/console
P=$T/plugins
mvn -B -q compile
rm -rf "$T"
mkdir -p "$P" "$T/configuration"
mvn -B -q -Pconsole dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$T/jars"
J=$T/jars

# The console bundle: the compiled classes and resources, plugin.xml, MANIFEST, icons; the CIM
# client (not a bundle) on its Bundle-ClassPath.
B=$P/com.ibm.ddf
mkdir -p "$B/lib"
cp -r target/classes/. "$B/"
cp -r console/plugin.xml console/META-INF console/icons "$B/"
cp "$J"/wbem-*.jar "$B/lib/wbem.jar"
# DDF_CONSOLE_MODE=SIMULATION|ONLINE overrides problemresolution.executionMode of DDFConsole.properties.
if [ -n "$DDF_CONSOLE_MODE" ]; then
  echo "problemresolution.executionMode=$DDF_CONSOLE_MODE" > "$B/DDFConsole.properties"
fi

# org.apache.batik.css, which org.eclipse.e4.ui.css.core requires: the batik jars on Central are
# not bundles, so one directory bundle holds them and exports their packages.
BA=$P/org.apache.batik.css
mkdir -p "$BA/META-INF"
LIBS=""
for j in "$J"/batik-*.jar "$J"/xmlgraphics-commons-*.jar "$J"/xml-apis-ext-*.jar "$J"/commons-logging-*.jar "$J"/commons-io-*.jar; do
  cp "$j" "$BA/"
  LIBS="$LIBS $(basename "$j")"
done
{
  echo "Manifest-Version: 1.0"
  echo "Bundle-ManifestVersion: 2"
  echo "Bundle-SymbolicName: org.apache.batik.css"
  echo "Bundle-Version: 1.17.0"
  echo "Bundle-ClassPath: ."
  for l in $LIBS; do echo " ,$l"; done
  echo "Export-Package: org.apache.batik"
  for l in $LIBS; do unzip -Z1 "$BA/$l" | grep '\.class$' | sed 's#/[^/]*$##' ; done | sort -u | tr / . | grep -v '^org\.apache\.batik$' \
    | sed -e 's/^org\.w3c\.css\.sac.*/&;version="1.3.0"/' -e 's/^/ ,/'
} > "$BA/META-INF/MANIFEST.MF"

# org.apache.commons.jxpath: its imports of servlet, beanutils and jdom become optional.
JX=$P/org.apache.commons.jxpath
mkdir -p "$JX"
(cd "$JX" && unzip -q "$J"/commons-jxpath-*.jar)
awk '/^Import-Package:/ {skip=1; next} skip && /^ / {next} {skip=0; print}' "$JX/META-INF/MANIFEST.MF" | tr -d '\r' | grep -v '^$' > "$JX/m"
cat >> "$JX/m" <<'MF'
Import-Package: javax.servlet;resolution:=optional,
 javax.servlet.http;resolution:=optional,
 javax.servlet.jsp;resolution:=optional,
 org.apache.commons.beanutils;resolution:=optional,
 org.jdom;resolution:=optional,
 org.jdom.input;resolution:=optional,
 javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,org.w3c.dom
MF
mv "$JX/m" "$JX/META-INF/MANIFEST.MF"

# The other bundles as served.
for j in "$J"/*.jar; do
  case "$(basename "$j")" in
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*|junit-*|hamcrest-*|animal-sniffer-*|batik-*|xmlgraphics-*|xml-apis-ext-*|commons-logging-*|commons-jxpath-*|wbem-*) ;;
    *) cp "$j" "$P/" ;;
  esac
done

BUNDLES=""
for b in "$P"/*; do
  n=$(basename "$b")
  case "$n" in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) s="@2:start" ;;
    org.eclipse.core.runtime-*) s="@start" ;;
    *) s="" ;;
  esac
  BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$b$s"
done
cat > "$T/configuration/config.ini" <<INI
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
eclipse.application=com.ibm.ddf.application
INI

# The Equinox launcher stops the framework when the workbench closes and exits with its code.
exec java -Dosgi.framework="file:$(ls "$J"/org.eclipse.osgi-*.jar)" -jar "$J"/org.eclipse.equinox.launcher-*.jar -configuration "file:$T/configuration/" -data "$R/target/console-workspace" -consoleLog -clean "$@"

#!/usr/bin/env bash
# Starts the stand-in dedicated server with the mod in a server folder (default: server/),
# building the stand-ins and the mod first when they are not built yet. On the first start the
# folder gets mods/ with the Big Globe, BetterEnd and Chunky stand-ins.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
dir=${1:-server}
jar="$root/target/lrm-structure-distance-fix-1.0.0.jar"
if [ ! -f "$jar" ] || [ ! -f "$root/target/server-classpath.txt" ]; then
  mvn -B -q -f "$root/stubs/pom.xml" install
  mvn -B -q -f "$root/pom.xml" package -DskipTests
fi
mkdir -p "$dir"
cd "$dir"
if [ ! -d mods ]; then
  mkdir mods
  cp "$root"/target/standin-mods/{bigglobe,betterend,chunky}.jar mods/
fi
exec java -cp "$jar:$(cat "$root/target/server-classpath.txt")" net.fabricmc.loader.impl.launch.knot.KnotServer

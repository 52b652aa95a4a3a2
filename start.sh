#!/bin/sh
# Builds the jars when needed, puts HrdaKnockbackFFA.jar into <folder>/plugins/ (default: server/)
# and starts the stand-in server in that folder; it reads actions from standard input.
set -e
cd "$(dirname "$0")"
folder="${1:-server}"
if [ ! -f stubs/target/server.jar ] || [ ! -f 002_hrdaKnockbackFFA/target/HrdaKnockbackFFA.jar ] \
        || [ -n "$(find pom.xml stubs/pom.xml stubs/src 002_hrdaKnockbackFFA/pom.xml 002_hrdaKnockbackFFA/src/main \
                -newer 002_hrdaKnockbackFFA/target/HrdaKnockbackFFA.jar -type f | head -1)" ]; then
    mvn -B -q package -DskipTests >&2
fi
mkdir -p "$folder/plugins"
cp 002_hrdaKnockbackFFA/target/HrdaKnockbackFFA.jar "$folder/plugins/"
exec java -jar "$PWD/stubs/target/server.jar" "$folder"

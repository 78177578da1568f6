#!/usr/bin/env bash
# Runs one loader: bin/loader.sh NAME [args...]  (NAME may be bean:ID)
# Builds first when needed, runs from the repository's root, returns the program's exit code.
set -e
cd "$(dirname "$0")/.."
if [ $# -lt 1 ]; then
    echo "usage: bin/loader.sh NAME [args...]" >&2
    exit 1
fi
name="$1"
shift
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs example pom.xml -newer target/classpath.txt -print -quit)" ]; then
    mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
mkdir -p logs apl bad
exec java -DexLoader="$name" -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" \
    jp.co.cyvabex.loader.ExecuteLoader "$@"

#!/bin/bash
# The start: builds the app, then runs the phone stand-in (stubs/phone) with it under Robolectric.
# It reads one command a line from standard input; the README lists them.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/phone.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/phone.classpath)" in.gujarat.kemp.stubs.Phone

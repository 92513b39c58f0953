#!/bin/bash
# Builds libmojo.so into the folder $1: GeometryData and ImageLoader (src/main/c) and the OpenSL
# stand-in (stubs/opensl). Needs gcc, libpng-dev and a JDK (JAVA_HOME, or the javac on PATH).
set -e
root=$(cd "$(dirname "$0")/../../.." && pwd)
jdk=$JAVA_HOME
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$1"
gcc -fPIC -shared -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    "$root"/src/main/c/*.c "$root"/stubs/opensl/*.c -o "$1/libmojo.so" -lpng

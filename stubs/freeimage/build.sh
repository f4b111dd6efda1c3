#!/usr/bin/env bash
# Builds the stand-in for the maker's JNI build of FreeImage (freeimage_jni.c beside this script,
# over Debian's libfreeimage-dev) into native/libfreeimage-jni.so at the top of the project, the
# folder and file that com.dravevex.FreeImageNative.loadLibrary looks for (upward from the app path).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}"
version="$(sed -n 's:^    <version>\(.*\)</version>:\1:p' "$root/pom.xml" | head -n 1)"
mkdir -p "$root/native"
gcc -shared -fPIC -O2 -Wall -DAPP_VERSION="\"${version:-1.0.0}\"" \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$root/native/libfreeimage-jni.so" "$here/freeimage_jni.c" -lfreeimage -lpthread
echo "built $root/native/libfreeimage-jni.so"

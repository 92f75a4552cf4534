#!/usr/bin/env bash
# Builds the JNI stand-ins of the app's native libraries (see README) into $1, with the JDK at $2.
set -e
out=$1; jdk=$2; here=$(dirname "$0")
mkdir -p "$out"
cc() { gcc -shared -fPIC -O2 -Wall -pthread -I"$jdk/include" -I"$jdk/include/linux" -o "$out/$1" "${@:2}"; }
[ -f "$here/navigation.c" ] && cc libJNINavigation.so "$here/navigation.c" -lm
[ -f "$here/axfbjni.c" ] && cc libaxfbjni.so "$here/axfbjni.c"
[ -f "$here/axaac.c" ] && cc libaxaac.so "$here/axaac.c" -lavcodec -lavutil
exit 0

#!/bin/sh
# Puts a snippets file from this computer on the connected phone, as files/snippets.json of
# Antarvani, through adb. The app must be a debuggable build for run-as to reach its files.
# Usage: tools/push-snippets.sh SNIPPETS_FILE
PKG=com.daltadex.antarvani
TMP=/data/local/tmp/antarvani-snippets.json

fail() { echo "push-snippets: $*" >&2; exit 1; }

[ $# -eq 1 ] || { echo "Usage: $0 SNIPPETS_FILE" >&2; exit 2; }
file=$1
[ -f "$file" ] && [ -r "$file" ] || fail "cannot read $file."
command -v adb >/dev/null 2>&1 || fail "adb is not installed on this computer."
[ "$(adb get-state 2>/dev/null)" = device ] || fail "no phone is connected (check USB debugging)."

adb push "$file" "$TMP" >/dev/null || fail "could not copy $file to the phone."
adb shell run-as "$PKG" mkdir -p files || fail "could not reach Antarvani's files on the phone."
adb shell run-as "$PKG" cp "$TMP" files/snippets.json || fail "could not place the file in Antarvani's files."
adb shell rm "$TMP"
# Stopped, so the next start reads the new file.
adb shell am force-stop "$PKG"
echo "Placed $file on the phone as files/snippets.json of $PKG. Open Antarvani to use it."

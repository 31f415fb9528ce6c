#!/usr/bin/env bash
# Unpacks Apache Cordova's Android framework and its whitelist plugin from the npm registry
# (cordova-android is not on Maven Central) into target/cordova, as a source root of the build.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/cordova
[ -d "$dir/src/org/apache/cordova/whitelist" ] && exit 0
rm -rf "$dir" && mkdir -p "$dir/src/org/apache/cordova/whitelist"
(cd "$dir" && npm pack --silent cordova-android@8.1.0 cordova-plugin-whitelist@1.3.4 >/dev/null)
tar xzf "$dir/cordova-android-8.1.0.tgz" -C "$dir" package/framework/src
cp -r "$dir"/package/framework/src/org "$dir/src/"
rm -rf "$dir/package"
tar xzf "$dir/cordova-plugin-whitelist-1.3.4.tgz" -C "$dir" package/src/android/WhitelistPlugin.java
mv "$dir/package/src/android/WhitelistPlugin.java" "$dir/src/org/apache/cordova/whitelist/"
rm -rf "$dir/package"

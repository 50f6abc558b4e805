#!/usr/bin/env bash
# Installs what the build needs beside Java and Maven: Debian's aapt and the framework resources it links against.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
    sudo=""
    [ "$(id -u)" -eq 0 ] || sudo="sudo"
    $sudo apt-get update -qq
    DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

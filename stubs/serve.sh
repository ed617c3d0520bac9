#!/usr/bin/env bash
# Stand-in update server: builds the stand-in updater jars and serves them on 127.0.0.1,
# laid out as the update servers lay them out. Usage: stubs/serve.sh [port] (default 8000)
set -e
cd "$(dirname "$0")"
rm -rf build
mkdir -p build/classes build/www/AM3WebApp
javac --release 8 -d build/classes updater/net/telmenex/am3/msiupdater/*.java
cd build/classes
jar cf ../www/AM3WebApp/AM3updater.jar net/telmenex/am3/msiupdater/AM3updater.class net/telmenex/am3/msiupdater/IdahoDeUpdater.class
jar cf ../www/RXupdater.jar net/telmenex/am3/msiupdater/RXupdater.class
exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1 --directory ../www

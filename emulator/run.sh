#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator at 240x320 with the JAD's properties.
#   bash emulator/run.sh             the emulator's window (use xvfb-run where there is no display)
#   bash emulator/run.sh --headless  no window; the MIDlet's log goes to standard output
set -e
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
app=org.microemu.app.Main
if [ "${1:-}" = "--headless" ]; then app=org.microemu.app.Headless; fi
exec java -Djava.awt.headless=$([ "$app" = org.microemu.app.Headless ] && echo true || echo false) \
  -cp "target/classes:.:$(cat target/cp.txt)" $app \
  --propertiesjad emulator/darts.jad --device emulator/device.xml --rms file --appclassloader system Main

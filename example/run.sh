#!/bin/sh
# Builds the runtime, assembles the example game (example/game.asm) into target/classes/x.bin and
# starts the MIDlet on it in MicroEmulator 2.0.4, in a window; with HEADLESS=1, without one.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath
emulator=$(tr ':' '\n' < target/classpath | grep 'microemulator-2.0.4.jar')
java -cp target/test-classes unnamed.Assembler example/game.asm target/classes
if [ -n "$HEADLESS" ]; then app=org.microemu.app.Headless; else app=org.microemu.app.Main; fi
exec java -Duser.home=target/home -cp "$emulator:target/classes" $app \
    --logCallLocation false --resizableDevice 176 208 \
    com.ama.dotama.bootstrap.AEEMidlet --propertiesjad example/game.jad

#!/usr/bin/env bash
# ./run.sh test [maven options]: builds the app and runs its tests; ./run.sh start: starts the app's launcher
# activity under Robolectric and prints its first screen. Either way the stand-in payroll API
# (stubs/PayrollServer.java) runs beside it on ports 80 and 443 of this machine.
set -e
cd "$(dirname "$0")"
mkdir -p target
if [ ! -f target/truststore.p12 ]; then
    rm -f target/server.p12
    keytool -genkeypair -alias payroll -keyalg RSA -keysize 2048 -validity 3650 -dname CN=payroll.example \
        -ext SAN=dns:payroll.example,dns:api.payroll.example,dns:portal.payroll.example \
        -storetype PKCS12 -keystore target/server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias payroll -keystore target/server.p12 -storepass changeit -file target/server.cer
    keytool -importcert -noprompt -alias payroll -file target/server.cer -storetype PKCS12 \
        -keystore target/truststore.p12 -storepass changeit
fi
java stubs/PayrollServer.java stubs/data target/server.p12 &
server=$!
trap 'kill $server' EXIT
for port in 80 443; do
    until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do
        kill -0 $server
        sleep 0.2
    done
done
if [ "$1" = start ]; then
    mvn -q test -Dtest=Launch
else
    mvn test "${@:2}"
fi

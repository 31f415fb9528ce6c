#!/usr/bin/env bash
# Makes what the JVM is given to reach the stand-in servers under the host names the code uses:
# a hosts file that maps them to 127.0.0.1, the stand-ins' key store (a self-signed certificate
# naming the hosts) and a trust store with that certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/standin
hosts="accounts.example api.example adconf.example ssp.example app-api.example scale-api.example scale-server.example ihome.example www.partner-finance.example api.weixin.qq.com"
mkdir -p "$dir"
{ for h in $hosts; do echo "127.0.0.1 $h"; done; echo "127.0.0.1 localhost"; } > "$dir/hosts"
if [ ! -f "$dir/truststore.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  keytool -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" -ext "SAN=$san"
  keytool -exportcert -keystore "$dir/keystore.p12" -storepass standin -alias standin -file "$dir/standin.crt"
  keytool -importcert -noprompt -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass standin \
    -alias standin -file "$dir/standin.crt"
fi

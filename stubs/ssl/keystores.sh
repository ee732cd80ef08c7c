#!/bin/sh
# Stand-in (stubs/): makes the JKS keystores for a run with SSL.Authentication=true, in the folder
# given (default conf): ca.jks, the CA that the CLI and the service stand-in trust; server.jks, the
# stand-in's certificate for localhost; client.jks, the CLI's certificate. Password changeit.
set -e
out=${1:-conf}
pw=changeit
mkdir -p "$out"
cd "$out"
rm -f ca.jks server.jks client.jks
tmp=$(mktemp -d)
keytool -genkeypair -keystore "$tmp/ca.jks" -storepass $pw -keypass $pw -alias ca -keyalg RSA -keysize 2048 \
	-dname "O=HTCaaS stand-in, CN=HTCaaS stand-in SSL CA" -ext bc:c -validity 3650
keytool -exportcert -keystore "$tmp/ca.jks" -storepass $pw -alias ca -rfc -file "$tmp/ca.pem"
keytool -importcert -noprompt -storetype JKS -keystore ca.jks -storepass $pw -alias ca -file "$tmp/ca.pem"
for name in server client; do
	if [ $name = server ]; then cn=localhost; ext=san=dns:localhost; else cn="HTCaaS CLI"; ext=bc=ca:false; fi
	keytool -genkeypair -storetype JKS -keystore $name.jks -storepass $pw -keypass $pw -alias $name -keyalg RSA \
		-keysize 2048 -dname "O=HTCaaS stand-in, CN=$cn" -validity 3650
	keytool -certreq -keystore $name.jks -storepass $pw -alias $name -file "$tmp/$name.csr"
	keytool -gencert -keystore "$tmp/ca.jks" -storepass $pw -alias ca -infile "$tmp/$name.csr" -outfile "$tmp/$name.pem" \
		-ext $ext -validity 3650 -rfc
	keytool -importcert -noprompt -keystore $name.jks -storepass $pw -alias ca -file "$tmp/ca.pem"
	keytool -importcert -keystore $name.jks -storepass $pw -alias $name -file "$tmp/$name.pem"
done
rm -rf "$tmp"

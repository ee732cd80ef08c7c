#!/bin/sh
# Stand-in (stubs/): starts Debian's myproxy-server on localhost:7512 in place of the grid's MyProxy
# server, with the stand-in CA's host certificate for localhost. Its run files go to the folder
# given (default target/myproxy of the project); a server started there before is stopped first.
# Needs the Debian package myproxy-server.
set -e
PATH="$PATH:/usr/sbin"
here=$(cd "$(dirname "$0")" && pwd)
run=${1:-$here/../../target/myproxy}
mkdir -p "$run/certificates" "$run/storage"
run=$(cd "$run" && pwd)
chmod 700 "$run/storage"
if [ -f "$run/myproxy.pid" ]; then
	kill "$(cat "$run/myproxy.pid")" 2>/dev/null || true
	rm -f "$run/myproxy.pid"
fi
cp "$here/hostcert.pem" "$here/hostkey.pem" "$run/"
chmod 600 "$run/hostkey.pem"
python3 -m zipfile -e "$here/../../src/main/resources/certificates.zip" "$run/certificates"
X509_USER_CERT="$run/hostcert.pem" X509_USER_KEY="$run/hostkey.pem" X509_CERT_DIR="$run/certificates" \
	myproxy-server -l localhost -p 7512 -c "$here/myproxy-server.config" -s "$run/storage" -P "$run/myproxy.pid"

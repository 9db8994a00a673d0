#!/bin/sh
# How the stand-in server's TLS files were made (see ../standin/StandInServer.java); not run by the build.
# A CA (key thrown away afterwards) signs one server certificate naming every host in ../hosts.
#   server.p12      server key + chain (PKCS12, password changeit), read by StandInServer
#   truststore.p12  the CA certificate only (PKCS12, password changeit), for -Djavax.net.ssl.trustStore
#   mystore.bks     the CA certificate only (BKS, password KEYSTORE_PASSWORD), the app's res/raw/mystore
# BKS is written with the bcprov jar Robolectric 4.18.1 brings (bcprov-jdk18on 1.86). Run from stubs/certs.
set -e
PW=changeit
BC=${BCPROV:-$HOME/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.86/bcprov-jdk18on-1.86.jar}
BKS=../../src/main/res/raw/mystore.bks
SAN=dns:camshare.example,dns:photoshare.example,dns:ph.example,dns:stats.example,dns:photostamp.example
SAN=$SAN,dns:api.twitter.com,dns:twitpic.com,dns:www.tumblr.com,dns:api.tumblr.com
SAN=$SAN,dns:m.facebook.com,dns:graph.facebook.com,dns:api.facebook.com,dns:localhost
T=$(mktemp -d)
rm -f server.p12 truststore.p12 $BKS
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 -dname "CN=Stand-in Server CA" \
	-ext bc:c -ext ku:c=keyCertSign,cRLSign -keystore $T/ca.p12 -storetype PKCS12 -storepass $PW
keytool -exportcert -rfc -alias ca -keystore $T/ca.p12 -storepass $PW -file $T/ca.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 -dname "CN=camshare.example" \
	-keystore server.p12 -storetype PKCS12 -storepass $PW
keytool -certreq -alias server -keystore server.p12 -storepass $PW -file $T/server.csr
keytool -gencert -alias ca -keystore $T/ca.p12 -storepass $PW -startdate 2000/01/01 -validity 36500 -infile $T/server.csr -outfile $T/server.pem \
	-rfc -ext san=$SAN -ext eku=serverAuth -ext ku=digitalSignature,keyEncipherment
keytool -importcert -alias ca -file $T/ca.pem -keystore server.p12 -storepass $PW -noprompt
keytool -importcert -alias server -file $T/server.pem -keystore server.p12 -storepass $PW -noprompt
keytool -delete -alias ca -keystore server.p12 -storepass $PW
keytool -importcert -alias ca -file $T/ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass $PW -noprompt
keytool -importcert -alias ca -file $T/ca.pem -keystore $BKS -storetype BKS -storepass KEYSTORE_PASSWORD -noprompt \
	-providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath $BC
rm -rf $T

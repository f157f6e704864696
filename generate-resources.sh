# Run by the build: unpacks target/aar into target/classes, makes R with aapt and the video site's key.
set -e
mkdir -p target/generated-sources
cd target
resources=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    # aapt v1 knows no <id name="x"/>.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    resources+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${resources[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources -F resources.ap_
if [ ! -f site.p12 ]; then
  keytool -genkeypair -keystore site.p12 -storepass changeit -alias localhost -keyalg RSA \
    -dname CN=localhost -ext SAN=dns:localhost -validity 3650
fi

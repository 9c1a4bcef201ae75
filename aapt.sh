# Puts the classes of the AARs that Maven copied to target/aar in target/classes, and makes
# R.java and app.apk from the app's and their resources.
set -e
cd target
mkdir -p classes r
res=
for a in aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d
  (cd $d && jar xf ../../$a && cd ../../classes && jar xf ../$d/classes.jar)
  if [ -f $d/res/values/values.xml ]; then
    sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/values.xml # aapt's form
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)

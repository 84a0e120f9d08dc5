#!/bin/bash
# Run by the build (generate-sources): R and the resource package from Debian's aapt,
# Robolectric's test_config.properties, and androidx.test:monitor's classes out of its AAR.
set -e
cd "$1"
T=target
(cd $T/monitor && unzip -oq monitor.aar classes.jar)
(cd $T/viewpagerindicator && unzip -oq library.apklib)
# Of the ViewPagerIndicator apklib only the LinePageIndicator that the app uses is compiled.
mkdir -p $T/generated-sources/vpi/com/viewpagerindicator
cp $T/viewpagerindicator/src/com/viewpagerindicator/{LinePageIndicator,PageIndicator}.java $T/generated-sources/vpi/com/viewpagerindicator/
mkdir -p src/main/assets $T/generated-sources/r $T/res $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $T/viewpagerindicator/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/res/resources.ap_
# The stand-in for the native LeoInterface library (stubs/leo), on surefire's java.library.path.
JDK=$JAVA_HOME
[ -f "$JDK/include/jni.h" ] || JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
gcc -fPIC -shared -I"$JDK/include" -I"$JDK/include/linux" stubs/leo/*.c -o $T/native/libLeoInterface.so
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res/resources.ap_
android_merged_assets=$PWD/src/main/assets
PROPS

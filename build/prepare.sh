#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs, links the resources with Debian's aapt into R,
# builds the native stand-in and hands Robolectric its test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
pkg=app.pridevex.vpncore.ipowernetXvpn
rm -rf "$t/aarx" "$t/generated-sources/r"
mkdir -p "$t/aarx" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"

# Classes of every AAR onto the class path; res of the main ones into the link.
extra=()
resdirs=()
libres=()
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
    d=$t/aarx/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest"; done
    [ $scope = main ] && [ -d "$d/res" ] || continue
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -path '*/values*' -exec perl -pi \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;' \
      -e 's{(<attr\b[^>]*>)}{my $x = $1; $x =~ s/\s+format="[^"]*"// if $x =~ /name="android:/; $x}ge;' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    resdirs+=(-S "$d/res"); libres+=("$d/res")
    if [ -f "$d/R.txt" ] && [ "$(wc -c < "$d/R.txt")" -gt 0 ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# Library layouts name ids with @+id: declare them all up front.
mkdir -p "$t/aarx/ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${libres[@]}" | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$t/aarx/ids/res/values/ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -S "$t/aarx/ids/res" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$t/resources.ap_"

# The id holders are R's classes under other names: each field points at R's field of the same name.
r=$t/generated-sources/r/${pkg//.//}/R.java
mkdir -p "$t/generated-sources/r/unnamed"
holder() {
  { echo "package unnamed;"; echo "import $pkg.R;"; echo "public final class $1 {"
    awk -v k="$2" '$0 ~ "public static final class "k" " {on=1; next} on && /^    }/ {on=0} on && /public static final int(\[\])? / {print}' "$r" \
      | sed -E "s#public static final (int(\[\])?) ([A-Za-z0-9_]+)\s*=.*#  public static final \1 \3 = R.$2.\3;#"
    echo "}"; } > "$t/generated-sources/r/unnamed/$1.java"
}
holder ViewIds id; holder LayoutIds layout; holder DrawableIds drawable; holder ColorIds color
holder StringRes string; holder AppResources string; holder IconRes style; holder AnimIds anim; holder StyleableIds styleable

# The app's native library: a small C stand-in.
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$t/native/lib.so" "$base/stubs/native/lib.c"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS

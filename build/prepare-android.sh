#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before compiling, with plain tools:
#  1. copies src/main/java, less the files the README lists as left out of the build, to target/app-src;
#  2. puts each AAR's classes on the class path (target/classes, target/test-classes for test AARs);
#  3. merges the app's res/ with each AAR's res/ through Debian's aapt, which writes the app's R, each library's R
#     and the resource APK that Robolectric loads;
#  4. writes what the data-binding compiler would generate (BR, DataBindingComponent, the root DataBinderMapperImpl);
#  5. writes Robolectric's test_config.properties.
set -euo pipefail
BASE="$1"
TARGET="$2"
APP_PKG=pl.melsavo.app
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. sources: every path between the README's markers, written as a list item "- `path` ...", stays out
SRC="$TARGET/app-src"
rm -rf "$SRC"; mkdir -p "$SRC"
sed -n '/<!-- left-out:start -->/,/<!-- left-out:end -->/p' "$BASE/README.md" \
  | sed -n 's/^- `\([^`]*\)`.*/\1/p' > "$TARGET/left-out.txt"
( cd "$BASE/src/main/java" && tar cf - --anchored --exclude-from=<(sed 's|^|./|; s|/$||' "$TARGET/left-out.txt") . ) | tar xf - -C "$SRC"

# 2. AAR classes
AARS="$TARGET/aars"
unpack() { # $1 = folder of .aar files, $2 = classes folder
  local aar name dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$AARS/$name"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  return 0
}
unpack "$TARGET/aar-files/main" "$TARGET/classes"
unpack "$TARGET/aar-files/test" "$TARGET/test-classes"

# 3. resources. Fixups for what aapt v1 can't read, on the unpacked copies
RES_ARGS=(); PKGS=()
for dir in "$AARS"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  case "$dir" in */androidx.test*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ]; then
    if [ ! -f "$dir/.fixed" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
        -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      touch "$dir/.fixed"
    fi
    RES_ARGS+=(-S "$dir/res")
  fi
done
GEN="$TARGET/aapt-gen"
rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/generated-sources/aapt"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -I "$FRAMEWORK_RES" -J "$GEN" -F "$TARGET/resources.ap_" \
  --min-sdk-version 23 --target-sdk-version 34
APP_R="$GEN/${APP_PKG//.//}/R.java"
rm -rf "$TARGET/generated-sources/aapt"; mkdir -p "$TARGET/generated-sources/aapt/${APP_PKG//.//}"
mv "$APP_R" "$TARGET/generated-sources/aapt/${APP_PKG//.//}/R.java"
find "$GEN" -name R.java > "$GEN/libs.txt"
javac -nowarn -encoding UTF-8 -d "$TARGET/classes" @"$GEN/libs.txt"

# 4. what the data-binding compiler generates
DB="$TARGET/generated-sources/aapt"
mkdir -p "$DB/androidx/databinding"
cat > "$DB/${APP_PKG//.//}/BR.java" <<EOF
package $APP_PKG;

public class BR {
  public static final int _all = 0;
  public static final int cardResponse = 1;
  public static final int listener = 2;
  public static final int viewModel = 3;
}
EOF
cat > "$DB/androidx/databinding/DataBindingComponent.java" <<'EOF'
package androidx.databinding;

public interface DataBindingComponent {
}
EOF
[ -f "$SRC/${APP_PKG//.//}/DataBinderMapperImpl.java" ] && cat > "$DB/androidx/databinding/DataBinderMapperImpl.java" <<EOF
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new $APP_PKG.DataBinderMapperImpl());
  }
}
EOF

# 5. Robolectric's test configuration
mkdir -p "$TARGET/test-classes/com/android/tools" "$BASE/src/main/assets" "$TARGET/tmp"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
EOF

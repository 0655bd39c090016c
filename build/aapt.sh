#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that initialize copied to target/aars, puts
# their classes on the main or test class path, makes the libraries' resources readable by Debian's
# aapt (which predates some of their syntax), then lets aapt write R.java for the app and each
# library and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar, class output folder
    local dir="$T/aar/$(basename "$1" .aar)" out
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$1")
    out=$(cd "$2" && pwd)
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
    rm -f "$out/META-INF/MANIFEST.MF"
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do unpack "$a" "$T/test-classes"; done

res=() pkgs=()
for d in "$T"/aar/*/; do
    [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ] && res+=(-S "${d%/}/res")
done

# Rewrites for aapt1: <id/> shorthand, <macro> (inlined), android: attrs redeclared with a format,
# forward @id references, fractions held in <dimen>, and references to API 31+ framework
# resources (android:lStar becomes a custom attr so its styleable field still exists).
find "$T"/aar/*/res -name '*.xml' -print0 | perl -0777 -e '
    my %macro; my @files = split /\0/, <STDIN>; my %text;
    for my $f (@files) { local @ARGV = ($f); $text{$f} = <>;
        while ($text{$f} =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $macro{$1} = $2 } }
    for my $f (@files) { my $t = $text{$f};
        for (1..5) { $t =~ s{\@macro/([A-Za-z0-9_.]+)}{$macro{$1}}g }
        $t =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
        $t =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $t =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
        $t =~ s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
        $t =~ s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")}{$1$2}g;
        $t =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
        $t =~ s{\@android:color/system_[a-z0-9_]+}{#ff808080}g;
        $t =~ s{\s+android:lStar="[^"]*"}{}g;
        $t =~ s{="\@id/}{="\@+id/}g if $f !~ m{/values[^/]*/};
        open my $o, ">", $f or die; print $o $t; close $o }'

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

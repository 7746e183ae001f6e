#!/bin/sh
# Writes the aapt public.xml ($1) that gives the resources named in the library R classes
# (nfc_hce/R.java, emv_commons/R.java) the ids written there. Names that src/main/res does not
# define (aid_name_*, aid_vendor_*) are left out, as aapt rejects them.
set -e
cd "$(dirname "$0")/../../.."
java=src/main/java/cz/pb/hce/test_tool
res=src/main/res
grep -ho '<string name="[a-z0-9_]*"' $res/values*/*.xml | sed 's/.*name="\(.*\)"/string \1/' > "$1.defined"
for f in $res/drawable*/* $res/xml/*; do
    n=$(basename "$f")
    echo "$(basename "$(dirname "$f")" | sed 's/-.*//') ${n%%.*}" >> "$1.defined"
done
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '/class [a-z]+ \{/ { type = $5 } / int [a-z0-9_]+ = [0-9]+;/ { sub(";", "", $7); print type, $5, $7 }' \
            $java/nfc_hce/R.java $java/emv_commons/R.java | sort -u |
        awk 'NR == FNR { defined[$0] = 1; next } ($1 " " $2) in defined {
            printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' "$1.defined" -
    echo '</resources>'
} > "$1"
rm "$1.defined"

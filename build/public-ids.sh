#!/usr/bin/env bash
# Pins each resource that res/ defines to the id that the committed R.java gives it.
# Usage: public-ids.sh DEFINED.xml (aapt -P output) R.java OUT/public.xml
# A resource that R.java lacks would take a free id silently, so it stops the build.
# Each id is declared here too, since aapt pins only declared ids, not those a layout's @+id makes.
set -eu
awk -v out_file="$3" '
  FNR == NR {
    if (match($0, /public static final class [a-z]+/)) { type = substr($0, RSTART + 26, RLENGTH - 26) }
    else if (match($0, /public static final int [A-Za-z0-9_]+=0x[0-9a-f]+/)) {
      split(substr($0, RSTART + 24, RLENGTH - 24), kv, "="); id[type "/" kv[1]] = kv[2]
    }
    next
  }
  /<public / {
    match($0, /type="[^"]*"/); t = substr($0, RSTART + 6, RLENGTH - 7)
    match($0, /name="[^"]*"/); n = substr($0, RSTART + 6, RLENGTH - 7)
    key = t "/" n; gsub(/\./, "_", key)
    if (!(key in id)) { print "public-ids: " t "/" n " is not in R.java" > "/dev/stderr"; bad = 1; next }
    if (t == "id") out = out "  <item type=\"id\" name=\"" n "\"/>\n"
    out = out "  <public type=\"" t "\" name=\"" n "\" id=\"" id[key] "\"/>\n"
  }
  END {
    if (bad) exit 1
    printf "<resources>\n%s</resources>\n", out > out_file
  }
' "$2" "$1"

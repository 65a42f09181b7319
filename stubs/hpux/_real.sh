# Stand-in of an HP-UX host (stubs/hpux): sourced by the command scripts beside it.
# cpuspeed: this host's lscpu as $info, cpu FIELD (its value), $speed ("N MHz": lscpu's CPU max MHz,
# else /proc/cpuinfo's cpu MHz; empty where the host tells none), for machinfo and cstm.
# disks: this host's disks (those of /sys/block with a device, else all but loop and ram devices),
# for sar -d and iostat.
# real NAME ARGS...: runs the real command NAME, the first one on PATH that is not this stand-in
# (the scripts are first on PATH, and .ci/hpux.sh links some HP-UX paths to them).
real() {
  local name=$1 self d
  shift
  self=$(readlink -f "$0")
  local IFS=:
  for d in $PATH; do
    if [ -x "$d/$name" ] && [ "$(readlink -f "$d/$name")" != "$self" ]; then
      exec "$d/$name" "$@"
    fi
  done
  echo "$name: not found" >&2
  exit 127
}

disks() {
  local d l=
  for d in /sys/block/*; do [ -e "$d/device" ] && l="$l ${d##*/}"; done
  [ -n "$l" ] || for d in /sys/block/*; do case ${d##*/} in loop*|ram*) ;; *) l="$l ${d##*/}" ;; esac; done
  echo $l
}

cpuspeed() {
  local mhz
  info=$(LC_ALL=C lscpu)
  mhz=$(cpu 'CPU max MHz'); [ -n "$mhz" ] || mhz=$(awk -F': *' '$1 ~ /^cpu MHz/ { print $2; exit }' /proc/cpuinfo)
  mhz=${mhz%%.*}; speed=${mhz:+$mhz MHz}
}
cpu() { printf '%s\n' "$info" | sed -n "s/^$1: *//p" | head -1; }

# Stand-in of an HP-UX host (stubs/hpux): sourced by the command scripts beside it.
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

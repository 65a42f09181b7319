# Stand-in of an HP-UX host (stubs/hpux): sourced by the command scripts beside it.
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

#!/bin/sh
# Device stand-in: the command line of a network appliance (load balancer, storage switch) that the
# agent's SSH tests drive through an interactive shell channel. Debian's sshd (see .ci/sshd.sh) runs it
# as the session of the test user. It reads one command a line from standard input and answers from
# the device's data folder (first argument): "en"/"enable" asks for the enable password (file
# enable_password) and enters the privileged mode; "show ..." prints the file named after the command
# with its spaces as "_" (show memory -> show_memory.txt), in the privileged mode only; "terminal ..."
# settings are taken silently; "exit"/"quit" ends the session; anything else is refused as the device
# does.
DATA=${1:?usage: device-cli.sh <data folder>}
ENABLE=$(cat "$DATA/enable_password" 2>/dev/null)
PRIV=no
while IFS= read -r line; do
	cmd=$(printf '%s' "$line" | tr -d '\r' | sed 's/^[[:space:]]*//;s/[[:space:]]*$//;s/[[:space:]][[:space:]]*/ /g')
	[ -z "$cmd" ] && continue
	case "$cmd" in
	exit|quit)
		exit 0 ;;
	en|enable)
		printf 'Enable password:'
		IFS= read -r pw || exit 0
		pw=$(printf '%s' "$pw" | tr -d '\r')
		echo
		if [ "$pw" = "$ENABLE" ]; then PRIV=yes; else echo "% Access denied"; fi ;;
	terminal\ *)
		;;
	show\ *)
		if [ "$PRIV" != yes ]; then echo "% Permission denied: enter the enable mode first"; continue; fi
		case "$cmd" in */*|*..*) echo "% Invalid input detected"; continue ;; esac
		file="$DATA/$(printf '%s' "$cmd" | tr ' ' '_').txt"
		if [ -f "$file" ]; then cat "$file"; else echo "% Invalid input detected"; fi ;;
	*)
		echo "% Invalid input detected" ;;
	esac
done
exit 0

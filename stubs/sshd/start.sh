#!/bin/sh
# Starts a real OpenSSH server (Debian openssh-server) on this machine for the remote executor's ssh
# operations: the tests' setup and .ci/run call it, as root. It makes the login user, a host key and
# a config under $DDF_SSHD_DIR, and does nothing when that server is already running.
# Settings: DDF_SSHD_HOST (127.0.0.1), DDF_SSHD_PORT (2222), DDF_SSH_USER (ddftest),
# DDF_SSH_PASSWORD (ddftest-pw), DDF_SSHD_DIR (/tmp/ddf-sshd), DDF_SSHD_FORCE_COMMAND (none: a device stand-in's
# script that answers every command, reading it from $SSH_ORIGINAL_COMMAND). Stop: kill "$(cat /tmp/ddf-sshd/sshd.pid)"
set -e
host=${DDF_SSHD_HOST:-127.0.0.1}
port=${DDF_SSHD_PORT:-2222}
user=${DDF_SSH_USER:-ddftest}
dir=${DDF_SSHD_DIR:-/tmp/ddf-sshd}
if [ -f "$dir/sshd.pid" ] && kill -0 "$(cat "$dir/sshd.pid")" 2>/dev/null; then exit 0; fi
mkdir -p /run/sshd "$dir"
id "$user" >/dev/null 2>&1 || useradd -m -s /bin/sh "$user"
echo "$user:${DDF_SSH_PASSWORD:-ddftest-pw}" | chpasswd
[ -f "$dir/host_ed25519" ] || ssh-keygen -q -t ed25519 -N '' -f "$dir/host_ed25519"
cat > "$dir/sshd_config" <<CFG
Port $port
ListenAddress $host
HostKey $dir/host_ed25519
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PidFile $dir/sshd.pid
Subsystem sftp /usr/lib/openssh/sftp-server
${DDF_SSHD_FORCE_COMMAND:+ForceCommand $DDF_SSHD_FORCE_COMMAND}
CFG
# /tmp/ddf, where the problem-determination steps put their scripts and jars on the server and on an endpoint alike,
# is the host's own ($dir/ddf, bound in a mount namespace of the sshd) where unshare can make one, as on another machine.
mkdir -p "$dir/ddf" && chmod 1777 "$dir/ddf"
if unshare -m true 2>/dev/null; then
	exec unshare -m sh -c 'mkdir -p /tmp/ddf && mount --bind "$1/ddf" /tmp/ddf && exec /usr/sbin/sshd -f "$1/sshd_config" -E "$1/sshd.log"' sh "$dir"
fi
/usr/sbin/sshd -f "$dir/sshd_config" -E "$dir/sshd.log"

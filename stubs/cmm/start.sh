#!/bin/sh
# Starts the chassis (CMM) command-line stand-in: a real sshd (stubs/sshd/start.sh) on 127.0.0.5 port 22 whose login
# user (cmm.properties) gets every command answered by cli.sh. Run as root; the tests' setup and .ci/run call it.
# Settings: CMM_SSHD_HOST (127.0.0.5), CMM_SSHD_PORT (22). Stop: kill "$(cat /tmp/ddf-sshd-cmm/sshd.pid)"
home=$(cd "$(dirname "$0")" && pwd)
DDF_SSHD_HOST=${CMM_SSHD_HOST:-127.0.0.5} DDF_SSHD_PORT=${CMM_SSHD_PORT:-22} DDF_SSHD_DIR=/tmp/ddf-sshd-cmm \
DDF_SSH_USER=$(sed -n 's/^user=//p' "$home/cmm.properties") DDF_SSH_PASSWORD=$(sed -n 's/^password=//p' "$home/cmm.properties") \
DDF_SSHD_FORCE_COMMAND=$home/cli.sh exec sh "$home/../sshd/start.sh"

# Starts the stand-ins that the tests use, in the background (sourced by .ci/run; see README):
# a node behind the pseudo-terminal /tmp/ishell-node (control port 9301) and a TCP gateway on
# 127.0.0.1:9077 (control port 9302).
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
python3 "$here/node/node.py" serial --link /tmp/ishell-node --control 9301 > /tmp/ishell-node.log 2>&1 &
python3 "$here/node/node.py" gateway --port 9077 --control 9302 > /tmp/ishell-gateway.log 2>&1 &
for i in $(seq 50); do
  [ -e /tmp/ishell-node ] && (exec 3<>/dev/tcp/127.0.0.1/9302) 2>/dev/null && break
  sleep 0.1
done

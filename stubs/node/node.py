#!/usr/bin/env python3
"""Stand-in for a sensor node (behind a pseudo-terminal) or a TCP gateway with nodes behind it.

It is not a real node: it sends the packets it is given and prints the packets it receives, and the
behave_*.py modules beside it answer what the program asks (see each module).

  node.py serial  --link /tmp/ishell-node [--feed FILE] [--control PORT]
  node.py gateway --port 9077 [--node 1] [--feed FILE] [--control PORT] [--heartbeat SECONDS]

Serial: socat makes a pseudo-terminal pair; the program opens LINK, this script the other end.
Gateway: a TCP server on 127.0.0.1; each connection gets heartbeats (op 1) and node packets (op 0).

Commands, one a line, from the feed file or a client of the control port (127.0.0.1:PORT):
  packet TYPE HEX [@NODE]  send a packet (type decimal, payload in hex; @NODE: gateway source id)
  text STRING              send plain text
  raw HEX                  send raw bytes
  sleep SECONDS            wait (feed files)
  heartbeat on|off         gateway: send heartbeats or stop them
Received packets are printed as "rx TYPE HEX" (and answered to the control client as well).
"""
import argparse, glob, importlib, os, signal, socket, subprocess, sys, threading, time

DLE, STX, ETX = 0x10, 0x02, 0x03


def stuff(data):
    out = bytearray()
    for b in data:
        out.append(b)
        if b == DLE:
            out.append(DLE)
    return bytes(out)


def frame(ptype, payload):
    return bytes([DLE, STX]) + stuff(bytes([ptype]) + bytes(payload)) + bytes([DLE, ETX])


class Deframer:
    """Splits a stream into the contents of 10 02 ... 10 03 frames (10 10 is a literal 10)."""

    def __init__(self):
        self.buf, self.inframe, self.esc = bytearray(), False, False

    def feed(self, data):
        frames = []
        for b in data:
            if self.esc:
                self.esc = False
                if b == STX:
                    self.buf, self.inframe = bytearray(), True
                elif b == ETX and self.inframe:
                    self.inframe = False
                    frames.append(bytes(self.buf))
                elif b == DLE and self.inframe:
                    self.buf.append(DLE)
                else:
                    self.inframe = False
            elif b == DLE:
                self.esc = True
            elif self.inframe:
                self.buf.append(b)
        return frames


class Node:
    """What the behave_* modules see: send packets, raw bytes, log, and a shared state dict."""

    def __init__(self, write, node_id=1):
        self._write, self.node_id, self.state = write, node_id, {}
        self.lock = threading.Lock()
        self.watchers = []
        self.behaviours = [importlib.import_module(os.path.basename(f)[:-3])
                           for f in sorted(glob.glob(os.path.join(os.path.dirname(__file__), 'behave_*.py')))]
        self.pending = bytearray()
        self.deframer = Deframer()

    def send_packet(self, ptype, payload, node_id=None):
        self.send_raw(frame(ptype, payload), node_id)

    def send_raw(self, data, node_id=None):
        with self.lock:
            self._write(bytes(data), self.node_id if node_id is None else node_id)

    def log(self, text):
        print(text, flush=True)
        for w in list(self.watchers):
            try:
                w.sendall((text + '\n').encode())
            except OSError:
                self.watchers.remove(w)

    def received(self, data):
        """Bytes from the program: raw handlers first (bootloader), then framed packets."""
        self.pending += data
        while self.pending:
            used = 0
            for b in self.behaviours:
                if hasattr(b, 'raw'):
                    used = b.raw(self, bytes(self.pending))
                    if used:
                        break
            if not used:
                break
            del self.pending[:used]
        data, self.pending = bytes(self.pending), bytearray()
        for f in self.deframer.feed(data):
            if not f:
                continue
            ptype, payload = f[0], f[1:]
            self.log('rx %d %s' % (ptype, payload.hex()))
            for b in self.behaviours:
                if hasattr(b, 'packet') and b.packet(self, ptype, payload):
                    break

    def command(self, line):
        parts = line.strip().split(None, 1)
        if not parts or parts[0].startswith('#'):
            return
        cmd, rest = parts[0], (parts[1] if len(parts) > 1 else '')
        if cmd == 'packet':
            args = rest.split()
            node = int(args[2][1:], 0) if len(args) > 2 else None
            self.send_packet(int(args[0], 0), bytes.fromhex(args[1] if len(args) > 1 else ''), node)
        elif cmd == 'text':
            self.send_raw(rest.encode())
        elif cmd == 'raw':
            self.send_raw(bytes.fromhex(rest))
        elif cmd == 'sleep':
            time.sleep(float(rest))
        elif cmd == 'heartbeat':
            self.state['heartbeat'] = rest.strip() == 'on'
        else:
            for b in self.behaviours:
                if hasattr(b, 'command') and b.command(self, cmd, rest):
                    return
            self.log('unknown command: ' + line.strip())


def run_feed(node, path):
    with open(path) as f:
        for line in f:
            node.command(line)


def control_server(node, port):
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(('127.0.0.1', port))
    srv.listen(5)

    def client(conn):
        node.watchers.append(conn)
        for line in conn.makefile('r'):
            try:
                node.command(line)
            except Exception as e:
                node.log('error: %s' % e)
        if conn in node.watchers:
            node.watchers.remove(conn)

    while True:
        conn, _ = srv.accept()
        threading.Thread(target=client, args=(conn,), daemon=True).start()


def serial(args):
    peer = args.link + '.node'
    for stale in (args.link, peer):
        if os.path.lexists(stale):
            os.remove(stale)
    proc = subprocess.Popen(['socat', 'pty,raw,echo=0,link=' + args.link, 'pty,raw,echo=0,link=' + peer])
    while not os.path.exists(peer):
        time.sleep(0.05)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    fd = os.open(peer, os.O_RDWR | os.O_NOCTTY)
    node = Node(lambda data, _id: os.write(fd, data))
    start(node, args)
    try:
        while True:
            data = os.read(fd, 4096)
            if data:
                node.received(data)
    finally:
        proc.terminate()


def gateway(args):
    srv = socket.socket()
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(('127.0.0.1', args.port))
    srv.listen(5)
    conns = []

    def write(data, node_id):
        out = bytes([DLE, STX]) + stuff(bytes([0, (node_id >> 8) & 0xFF, node_id & 0xFF]) + data) + bytes([DLE, ETX])
        for c in list(conns):
            try:
                c.sendall(out)
            except OSError:
                conns.remove(c)

    node = Node(write, args.node)
    node.state['heartbeat'] = True

    def heartbeats():
        while True:
            time.sleep(args.heartbeat)
            if node.state.get('heartbeat'):
                for c in list(conns):
                    try:
                        c.sendall(bytes([DLE, STX, 1, DLE, ETX]))
                    except OSError:
                        conns.remove(c)

    def client(conn):
        conns.append(conn)
        node.log('connected')
        outer = Deframer()
        while True:
            try:
                data = conn.recv(4096)
            except OSError:
                data = b''
            if not data:
                break
            for f in outer.feed(data):
                if f[:1] == b'\0':
                    node.received(f[3:])
        if conn in conns:
            conns.remove(conn)
        node.log('disconnected')

    threading.Thread(target=heartbeats, daemon=True).start()
    start(node, args)
    while True:
        conn, _ = srv.accept()
        threading.Thread(target=client, args=(conn,), daemon=True).start()


def start(node, args):
    if args.control:
        threading.Thread(target=control_server, args=(node, args.control), daemon=True).start()
    if args.feed:
        threading.Thread(target=run_feed, args=(node, args.feed), daemon=True).start()


def main():
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    p = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    sub = p.add_subparsers(dest='mode', required=True)
    s = sub.add_parser('serial')
    s.add_argument('--link', default='/tmp/ishell-node')
    g = sub.add_parser('gateway')
    g.add_argument('--port', type=int, default=9077)
    g.add_argument('--node', type=lambda v: int(v, 0), default=1)
    g.add_argument('--heartbeat', type=float, default=1.0)
    for q in (s, g):
        q.add_argument('--feed')
        q.add_argument('--control', type=int)
    args = p.parse_args()
    (serial if args.mode == 'serial' else gateway)(args)


if __name__ == '__main__':
    main()

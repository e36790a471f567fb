"""Stand-in behaviour for the RangeCheck and Nanotron RangeCheck tabs (not real node firmware).

RangeCheck talks SerAerial (type 2, layout in SerAerialPacket.java) from source 1799. Every such
frame is confirmed. Its commands (payload byte 0): 11 config, 22 start Test, 33 get Data,
66 delete Flash. Records are kept per radio address; get Data sends those of the addressed node
back as frames from that address: byte 0 = 33, then per record 7 little-endian 4-byte ints
SeqNo, source id, source address, aerial, power, LQI, channel (at most 9 records a frame);
delete Flash drops them.

Commands:
  rangecheck ADDR SEQ SRCID SRCADDR AERIAL POWER LQI CHANNEL   store a record for node ADDR
  range SRCMAC DSTMAC METERS [COUNT]   send COUNT (1) Nanotron range packets (type 0x4D, 20 bytes:
                                       8-byte MACs in hex, big-endian float range)
"""
import struct

RANGECHECK_SRC = 1799


def packet(node, ptype, payload):
    if ptype != 2 or len(payload) < 10 or payload[0] != 0:
        return False
    src, dest = struct.unpack('>HH', payload[1:5])
    if src != RANGECHECK_SRC:
        return False
    node.send_packet(2, bytes([1]) + payload[3:5] + payload[1:3] + bytes([0, 1, 0, 0]))
    records = node.state.setdefault('rangecheck', {})
    cmd = payload[9]
    node.log('rangecheck: command %d to %d' % (cmd, dest))
    if cmd == 66:
        records.pop(dest, None)
    elif cmd == 33:
        recs = records.get(dest, [])
        for i in range(0, len(recs), 9):
            data = bytes([33]) + b''.join(struct.pack('<7i', *r) for r in recs[i:i + 9])
            node.send_packet(2, bytes([0]) + struct.pack('>HH', dest, src) + bytes([200, 0, 0, len(data)]) + data)
    return True


def command(node, cmd, rest):
    args = rest.split()
    if cmd == 'rangecheck':
        v = [int(a, 0) for a in args]
        recs = node.state.setdefault('rangecheck', {}).setdefault(v[0], [])
        recs.append(v[1:8])
        node.log('rangecheck: %d records for %d' % (len(recs), v[0]))
    elif cmd == 'range':
        data = bytes.fromhex(args[0]) + bytes.fromhex(args[1]) + struct.pack('>f', float(args[2]))
        for _ in range(int(args[3]) if len(args) > 3 else 1):
            node.send_packet(0x4D, data)
    else:
        return False
    return True

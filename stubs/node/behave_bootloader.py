"""Stand-in for the node's ROM bootloader (not the real one): answers the bootloader requests that
JennicConnection sends (see its comment) on a 128 KB in-memory flash, so a flashed image and a
written MAC read back the same.

A pseudo-terminal has no reset or programming lines, so requests are told from framed packets by
content: a length byte, a known request type, and a zero XOR over the message. The fake chip is a
JN513XR1 (id word 0x10002686, MAC at 0x30) with an ST M25P10A flash (id 10 10).
Programming clears bits only (as flash does); erase and program need the write protection lifted
(write status register 0) first.

Control command: flash-save FILE   writes the flash to FILE, then logs "flash saved FILE".
"""
import struct

SIZE, SECTOR = 128 * 1024, 0x8000
REQUESTS = {0x09, 0x0B, 0x0D, 0x0F, 0x1F, 0x25, 0x2C}


def flash(node):
    if 'flash' not in node.state:
        f = bytearray(b'\xff' * SIZE)
        f[0x30:0x38] = bytes.fromhex('00158d0000010203')
        node.state['flash'] = f
        node.state['protected'] = True
    return node.state['flash']


def xor(data):
    x = 0
    for b in data:
        x ^= b
    return x


def answer(node, rtype, data=b'', status=0):
    msg = bytes([rtype + 1, status]) + bytes(data)
    msg = bytes([len(msg) + 1]) + msg
    node.send_raw(msg + bytes([xor(msg)]))


def handle(node, rtype, d):
    f = flash(node)
    if rtype in (0x0B, 0x1F):
        addr, n = struct.unpack('<IH', d[:6])
        if rtype == 0x1F:
            mem = bytearray(n)
            if addr == 0x100000FC:
                mem[:4] = struct.pack('>I', 0x10002686)
            return answer(node, rtype, mem)
        return answer(node, rtype, f[addr:addr + n], 0 if addr + n <= SIZE else 1)
    if rtype == 0x25:
        return answer(node, rtype, b'\x10\x10')
    if rtype == 0x0F:
        node.state['protected'] = d[0] != 0
        return answer(node, rtype)
    if rtype in (0x09, 0x0D) and node.state['protected']:
        return answer(node, rtype, status=1)
    if rtype == 0x09:
        addr, data = struct.unpack('<I', d[:4])[0], d[4:]
        if addr + len(data) > SIZE:
            return answer(node, rtype, status=1)
        for i, b in enumerate(data):
            f[addr + i] &= b
    elif rtype == 0x0D:
        f[d[0] * SECTOR:(d[0] + 1) * SECTOR] = b'\xff' * SECTOR
    answer(node, rtype)


def raw(node, buf):
    part = node.state.get('bl_part', b'')
    data = part + buf
    if not part and not (len(data) >= 2 and data[0] >= 2 and data[1] in REQUESTS):
        return 0
    n = data[0] + 1
    if len(data) < n:
        node.state['bl_part'] = data
        return len(buf)
    node.state['bl_part'] = b''
    if xor(data[:n]) != 0:
        if part:
            node.log('bootloader: bad checksum ' + data[:n].hex())
            return n - len(part)
        return 0
    handle(node, data[1], data[2:n - 1])
    return n - len(part)


def command(node, cmd, rest):
    if cmd != 'flash-save':
        return False
    with open(rest.strip(), 'wb') as out:
        out.write(flash(node))
    node.log('flash saved ' + rest.strip())
    return True

"""Stand-in OTAP nodes (not real firmware): they answer the OTAP messages of OtapPlugin, which
travel as the payload of SerAerial (type 2) packets; the message set is in OtapPlugin.java.

Commands:
  otap-nodes 0x0005,0x0006   play these nodes (none by default); each starts with no image
  otap-drop N                every node drops the next N data packets it is sent
  otap-save NODE FILE        write the image NODE holds to FILE
Each command logs "COMMAND ARGS ok" when done (otap-save adds the image size).
Each OTAP packet is confirmed (SerAerial confirm) before the nodes answer.
"""

HEADER = 9


def _frame(kind, src, dest, payload):
    return bytes([kind, src >> 8, src & 0xFF, dest >> 8, dest & 0xFF, 200, 1, 0, len(payload)]) + bytes(payload)


def packet(node, ptype, payload):
    if ptype != 2 or len(payload) <= HEADER or payload[0] != 0 or not 0x50 <= payload[HEADER] <= 0x56:
        return False
    src, dest = payload[1] << 8 | payload[2], payload[3] << 8 | payload[4]
    msg = payload[HEADER:HEADER + payload[8]]
    node.send_packet(2, _frame(1, dest, src, b''))
    for nid, n in sorted(node.state.get('otap', {}).items()):
        if dest not in (nid, 0xFFFF):
            continue
        answer = None
        if msg[0] == 0x50:
            answer = [0x51]
        elif msg[0] == 0x52:
            n.update(packets=msg[2] << 8 | msg[3], data={})
            answer = [0x53]
        elif msg[0] == 0x54 and 'packets' in n:
            if n['drop'] > 0:
                n['drop'] -= 1
                node.log('otap %#06x dropped packet %d' % (nid, msg[1] << 8 | msg[2]))
            else:
                n['data'][msg[1] << 8 | msg[2]] = bytes(msg[3:])
        elif msg[0] == 0x55 and 'packets' in n:
            chunk = msg[1] << 8 | msg[2]
            bits = bytearray(8)
            for i in range(min(64, n['packets'] - chunk * 64)):
                if chunk * 64 + i not in n['data']:
                    bits[i // 8] |= 1 << (i % 8)
            answer = [0x56, msg[1], msg[2]] + list(bits)
        if answer:
            node.send_packet(2, _frame(0, nid, src, answer))
    return True


def command(node, cmd, rest):
    nodes = node.state.setdefault('otap', {})
    if cmd == 'otap-nodes':
        node.state['otap'] = {int(v, 0): {'drop': 0} for v in rest.replace(',', ' ').split()}
    elif cmd == 'otap-drop':
        for n in nodes.values():
            n['drop'] = int(rest)
    elif cmd == 'otap-save':
        nid, path = rest.split()
        data = nodes[int(nid, 0)].get('data', {})
        image = b''.join(data[k] for k in sorted(data))
        with open(path, 'wb') as f:
            f.write(image)
        rest += ' %d' % len(image)
    else:
        return False
    node.log('%s %s ok' % (cmd, rest))
    return True

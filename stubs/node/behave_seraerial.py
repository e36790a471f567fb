"""Stand-in behaviour for SerAerial (type-2) packets; not a real node's firmware.

Layout as in SerAerialPacket.java: kind(0 Packet, 1 Confirm), src(2), dest(2), lqi, tries, opts, len, payload.
Each Packet the program sends is answered with a Confirm (tries 1, opts 0).
  truck-auto on|off   also answer each association request (payload type 103) with an association
                      confirm (type 104, success 1) from the node it was sent to
"""


def packet(node, ptype, payload):
    if ptype != 2 or len(payload) < 9 or payload[0] != 0:
        return False
    dest = payload[3:5]
    node.send_packet(2, bytes([1]) + dest + payload[1:3] + bytes([0, 1, 0, 0]))
    if node.state.get('truck-auto') and payload[9:10] == bytes([103]):
        node.send_packet(2, bytes([0]) + dest + payload[1:3] + bytes([255, 0, 0, 2, 104, 1]))
    return True


def command(node, cmd, rest):
    if cmd != 'truck-auto':
        return False
    node.state['truck-auto'] = rest.strip() == 'on'
    return True

"""Stand-in camera (not a real one): answers "Take photo" (type 4, payload 04 03) with the small
JPEG camera.jpg beside this file, in type-108 packets laid out as ishell/JpegChunkTask.java reads them:
payload byte 0 is 1 on the last chunk and 0 before it, then up to CHUNK bytes of the file."""
import os

CHUNK = 64


def packet(node, ptype, payload):
    if ptype != 4 or payload[:2] != b'\x04\x03':
        return False
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'camera.jpg'), 'rb') as f:
        jpeg = f.read()
    for i in range(0, len(jpeg), CHUNK):
        node.send_packet(108, bytes([1 if i + CHUNK >= len(jpeg) else 0]) + jpeg[i:i + CHUNK])
    node.log('camera: sent %d bytes of JPEG' % len(jpeg))
    return True

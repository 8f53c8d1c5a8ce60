#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources: blank PNGs of the sizes the sprite rows
and font tables of ResourceRenderer need, /PT3_dart.png as a palette PNG of exactly 1498 bytes
(resourceSizes[4]), /pal (two palettes for it), /sprdata (sine table) and four silent MIDI files."""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
CLEAR = (0, 0, 0, 0)
IMAGES = {  # path: (width, height[, RGBA colour])
    'Shading.png': (16, 16), 'PT3_star.png': (33, 19), 'GUI.png': (96, 18), 'PT3_spdart.png': (96, 31),
    'PlayerOne.png': (64, 32), 'LogoTyphon.png': (64, 32), 'LogoPDC.png': (64, 32), 'PT3_light.png': (69, 46),
    'PT4_logo.png': (215, 130), 'PT3_180.png': (132, 60), 'PT3_cup.png': (32, 32),
    'PT3_DT1.png': (149, 34), 'PT3_DT2.png': (189, 34), 'PT3_DT3.png': (201, 34),
    'PT3_DT4.png': (201, 34), 'PT3_DT5.png': (189, 34), 'PT3_DT6.png': (149, 34),
    'PT3_bigfont.png': (122, 212), 'PT3_smallfnt.png': (93, 85), 'Blank.png': (16, 16),
    'PT4_tile00.png': (16, 16, (0, 0, 0, 128)), 'PT4_tile01.png': (16, 16, (0, 0, 0, 128)),
    'PT4_bigdartboartd.png': (64, 64, (0, 80, 0, 255)),
}
for name in ('Antoine', 'Daniela', 'Dolores', 'Foxy', 'Hiroko', 'Jawahar', 'LiHuang', 'Sergei', 'Phil-head', 'Ted'):
    IMAGES['PT4_char%s.png' % name] = (56, 56)
COLOURS = 16  # palette size of /PT3_dart.png


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, depth_type, pixel, extra=b''):
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, depth_type, 0, 0, 0)) + extra
            + chunk(b'IDAT', zlib.compress((b'\0' + pixel * w) * h, 9)))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
for name, (w, h, *colour) in IMAGES.items():
    write(name, png(w, h, 6, bytes(colour[0] if colour else CLEAR)) + chunk(b'IEND', b''))

# Palette image: every pixel is index 0, which tRNS makes transparent; a private ancillary chunk of
# zeros pads the file to the 1498 bytes that loadPaletteImage reads.
dart = png(123, 96, 3, b'\0', chunk(b'PLTE', bytes(3 * COLOURS)) + chunk(b'tRNS', b'\0'))
write('PT3_dart.png', dart + chunk(b'paDd', bytes(1498 - len(dart) - 24)) + chunk(b'IEND', b''))

# /pal: byte N, N + 1 big-endian file offsets, then each palette's PLTE data followed by its CRC.
blocks = [bytes(rgb * COLOURS) for rgb in ((200, 40, 40), (40, 40, 200))]
blocks = [b + struct.pack('>I', zlib.crc32(b'PLTE' + b)) for b in blocks]
offsets, at = [], 1 + 4 * (len(blocks) + 1)
for b in blocks + [b'']:
    offsets.append(at)
    at += len(b)
write('pal', bytes([len(blocks)]) + struct.pack('>%di' % len(offsets), *offsets) + b''.join(blocks))

# /sprdata: a quarter-turn of 2^14-scaled sine per 128 steps, 256 entries.
write('sprdata', struct.pack('>256h', *[round(16384 * math.sin(2 * math.pi * i / 512)) for i in range(256)]))

# Silent MIDI files: format 0, one track holding a tempo and, one beat later, the end of the track.
track = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
for name in ('Intro.mid', 'Map2.mid', 'Inter.mid', 'Incoming.mid'):
    write(name, midi)

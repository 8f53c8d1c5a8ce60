#!/usr/bin/env python3
"""Writes src/main/resources/lng from tools/strings.txt ("<id> <text>" per line, ids 0..528; ids 1
and 157 end in a space that belongs to the text). The five languages share the same text.

Layout read by Main.loadLanguageSection: one big-endian int per section (language * 3 + section),
its file offset; each section is a short count, a short longest length, one length byte per string
(two when 128 or more: low 7 bits with bit 7 set, then the rest), then the strings, one Latin-1
byte per char. Only characters that ResourceRenderer.mapChar gives a glyph are allowed (space too)."""
import os, string, struct

HERE = os.path.dirname(os.path.abspath(__file__))
SIZES, LANGUAGES = (115, 236, 178), 5
GLYPHS = set(string.ascii_letters + string.digits + ' !"#$%&\'()*+,-./:;?_`^~')

texts = {}
with open(os.path.join(HERE, 'strings.txt'), encoding='utf-8') as f:
    for line in f:
        number, _, text = line.rstrip('\n').partition(' ')
        assert text and set(text) <= GLYPHS, 'text %s is empty or has a character without a glyph' % number
        texts[int(number)] = text
assert sorted(texts) == list(range(sum(SIZES)))

sections, first = [], 0
for size in SIZES:
    strings = [texts[i].encode('latin-1') for i in range(first, first + size)]
    first += size
    lengths = b''.join(bytes([len(s)] if len(s) < 128 else [len(s) & 127 | 128, len(s) >> 7]) for s in strings)
    sections.append(struct.pack('>hh', size, max(map(len, strings))) + lengths + b''.join(strings))
sections *= LANGUAGES

offsets, at = [], 4 * len(sections)
for s in sections:
    offsets.append(at)
    at += len(s)
with open(os.path.join(HERE, '..', 'src', 'main', 'resources', 'lng'), 'wb') as f:
    f.write(struct.pack('>%di' % len(offsets), *offsets) + b''.join(sections))

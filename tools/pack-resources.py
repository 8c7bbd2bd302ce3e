#!/usr/bin/env python3
"""Packs src/main/res, the assets and the manifest into the resource file Robolectric loads.

R.java numbers its types as aapt2 does (anim = 0x7f01, ..., xml = 0x7f08), while Debian's aapt
(v1) always puts attr first. So aapt packs with every type id one higher, and this script then
moves each type down by one (attr, empty, goes last) in resources.arsc and in the compiled XML.

Usage: pack-resources.py <project dir> <framework-res.apk> <out.ap_>
"""
import os, re, shutil, struct, subprocess, sys, zipfile

root, framework, out = sys.argv[1:4]
main = os.path.join(root, "src", "main")
work = os.path.join(os.path.dirname(os.path.abspath(out)), "res-shifted")
shutil.rmtree(work, ignore_errors=True)
shutil.copytree(os.path.join(main, "res"), work)
public = os.path.join(work, "values", "public.xml")
with open(public) as f:
    text = f.read()
with open(public, "w") as f:
    f.write(re.sub(r'id="0x7f([0-9a-f]{2})', lambda m: 'id="0x7f%02x' % (int(m.group(1), 16) + 1), text))

raw = out + ".raw"
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(main, "AndroidManifest.xml"), "-S", work,
                "-A", os.path.join(main, "assets"), "-I", framework, "-F", raw], check=True)

types = {}  # shifted type id -> final type id


def fix(ref):
    """A reference to one of this package's resources, moved to its final type id."""
    if ref >> 24 == 0x7f and (ref >> 16) & 0xff in types:
        return (ref & 0xff00ffff) | (types[(ref >> 16) & 0xff] << 16)
    return ref


def fix_value(buf, at):
    """A Res_value at [at]: references and attribute references are moved."""
    if buf[at + 3] in (1, 2):
        struct.pack_into("<I", buf, at + 4, fix(struct.unpack_from("<I", buf, at + 4)[0]))


def fix_table(data):
    buf = bytearray(data)
    _, header, _, _ = struct.unpack_from("<HHII", buf, 0)
    at = header
    while at < len(buf):
        kind, head, size = struct.unpack_from("<HHI", buf, at)
        if kind == 0x0200:
            fix_package(buf, at, head, size)
        at += size
    return bytes(buf)


def fix_package(buf, start, head, size):
    type_strings = start + struct.unpack_from("<I", buf, start + 268)[0]
    count = struct.unpack_from("<I", buf, type_strings + 8)[0]
    offsets = type_strings + struct.unpack_from("<H", buf, type_strings + 2)[0]
    # Types 2..count become 1..count-1; type 1 (attr) becomes the last.
    for t in range(1, count + 1):
        types[t] = t - 1 if t > 1 else count
    old = [struct.unpack_from("<I", buf, offsets + 4 * i)[0] for i in range(count)]
    for i, value in enumerate(old[1:] + old[:1]):
        struct.pack_into("<I", buf, offsets + 4 * i, value)
    at = start + head
    while at < start + size:
        kind, chead, csize = struct.unpack_from("<HHI", buf, at)
        if kind in (0x0201, 0x0202):
            buf[at + 8] = types[buf[at + 8]]
        if kind == 0x0201:
            entries, entries_start = struct.unpack_from("<II", buf, at + 12)
            for i in range(entries):
                offset = struct.unpack_from("<I", buf, at + chead + 4 * i)[0]
                if offset == 0xFFFFFFFF:
                    continue
                entry = at + entries_start + offset
                esize, flags = struct.unpack_from("<HH", buf, entry)
                if flags & 1:  # a bag: parent, then name and value pairs
                    struct.pack_into("<I", buf, entry + 8, fix(struct.unpack_from("<I", buf, entry + 8)[0]))
                    pairs = struct.unpack_from("<I", buf, entry + 12)[0]
                    for p in range(pairs):
                        item = entry + esize + 12 * p
                        struct.pack_into("<I", buf, item, fix(struct.unpack_from("<I", buf, item)[0]))
                        fix_value(buf, item + 4)
                else:
                    fix_value(buf, entry + esize)
        at += csize


def fix_xml(data):
    buf = bytearray(data)
    at = struct.unpack_from("<H", buf, 2)[0]
    while at < len(buf):
        kind, head, size = struct.unpack_from("<HHI", buf, at)
        if kind == 0x0180:  # the attribute resource map
            for p in range(at + head, at + size, 4):
                struct.pack_into("<I", buf, p, fix(struct.unpack_from("<I", buf, p)[0]))
        elif kind == 0x0102:  # a start tag and its attributes
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", buf, at + head + 8)
            for a in range(attr_count):
                fix_value(buf, at + head + attr_start + attr_size * a + 12)
        at += size
    return bytes(buf)


with zipfile.ZipFile(raw) as source:
    table = fix_table(source.read("resources.arsc"))
    with zipfile.ZipFile(out, "w") as target:
        for item in source.infolist():
            data = source.read(item.filename)
            if item.filename == "resources.arsc":
                data = table
            elif item.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                data = fix_xml(data)
            target.writestr(item, data)
os.remove(raw)

#!/usr/bin/env python3
"""Writes every resource AssetLoader reads into src/main/resources/res/ (run from the repo root).

Everything is a placeholder: images are flat-colour palette PNGs, data are two small made-up levels
(0 and 1). Numbers are big-endian; table counts are u8 (as AssetLoader's readers read them).

Which constructor builds row i of each per-level table, and the GameCanvas array it goes into:
  SpData section          what              built as                  array
   4 patrolData           patrol straps     new Strap(i, 0)           straps
  14 conveyorData         conveyors         new Strap(i, 100)         conveyors  (15 slotPositions row i: slot x,y pairs)
   7 leverData            levers            new Trigger(0, i, 1)      levers
   5 plateData            plates            new Trigger(0, i, 4)      plates  (9 eventData row e-1: {e, hero script})
  13 blockData            blocks            new Trigger(0, i, 3)      blocks
   6 pickupData           field pickups     new Trigger(0, i, 5)      pickups
   0 areaData             areas             new Trigger(0, i, 2)      areas
  10 exitData             exit doors        new Monster(0, i, 0)      doors
  19 barrierData          barriers          new Monster(0, i, 1)      barriers
  12 switchData           switches          new Monster(0, i, 2)      switches
  11 trapData             traps             new Monster(0, i, 3)      gates
  16 crateData            crates            new Chaser((byte) i)      traps
  18 storyItemData        story items       new Pickup(i, i)          hotspots
   2 fieldBossData        field bosses      new Boss(2, i)            bosses  (3 fieldBossMoves row i: its move script)
  PersonData stageBossData row i with [6] == level: new Boss(1, i)    bosses
  17 slopes; 1 indexList and 8 are read by nothing and left empty.
Positions are world pixels. Straps, conveyors, pickups, areas, doors, switches and barriers are
placed by their top-left corner; everything else by its bottom centre (x middle, y = feet).
"""
import math
import os
import struct
import zlib

OUT = 'src/main/resources/res'
P = struct.pack


# ---------------------------------------------------------------- encoders of AssetLoader's readers

def u8(n):
    assert 0 <= n < 256, n
    return bytes([n])


def arr(items, enc):                     # u8 count, then each item
    return u8(len(items)) + b''.join(enc(x) for x in items)


IA = lambda a: u8(len(a)) + P('>%di' % len(a), *a)     # readIntArray    int[]
IM = lambda m: arr(m, IA)                                # readIntMatrix   int[][]
BA = lambda a: u8(len(a)) + P('>%db' % len(a), *a)     # readByteArray   byte[]
BM = lambda m: arr(m, BA)                                # readByteMatrix  byte[][]
BT = lambda t: arr(t, BM)                                # readByteTriple  byte[][][]
SA = lambda a: u8(len(a)) + P('>%dh' % len(a), *a)     # readShortArray  short[]
SM = lambda m: arr(m, SA)                                # readShortMatrix short[][]
ST = lambda t: arr(t, SM)                                # readShortTriple short[][][]
SC = lambda c: arr(c, ST)                                # readShortCube   short[][][][]
JS = lambda m: u8(len(m)) + b''.join(P('>h', len(r)) + P('>%dh' % len(r), *r) for r in m)  # readJaggedShorts short[][] (int16 row lengths)


def container(sections):
    """SpData/DrawData/OtherData/PersonData: one int32 absolute offset per section, then the sections."""
    body, offs = b'', []
    for s in sections:
        offs.append(4 * len(sections) + len(body))
        body += s
    return P('>%di' % len(offs), *offs) + body


def per_level(entries):
    """SpData section: u8 n, n present flags, n int32 offsets (from the end of this table), entries."""
    body, offs = b'', []
    for e in entries:
        offs.append(len(body))
        body += e
    return u8(len(entries)) + bytes([1] * len(entries)) + P('>%di' % len(offs), *offs) + body


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images

def png(w, h, colours, cell=None):
    """Palette PNG (colour type 3, 8 bit). cell(x) gives a row's palette index per column; default 0."""
    row = b'\0' + (bytes(cell(x) for x in range(w)) if cell else bytes(w))
    chunk = lambda t, d: P('>I', len(d)) + t + d + P('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', P('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(P('>I', c)[1:] for c in colours))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def scrambled(data):
    """loadImage's layout: int32 L (whole PNG), then PNG bytes 8.., the 4 bytes at L>>2 XOR-ed with L."""
    n, b = len(data), bytearray(data)
    for i, k in enumerate(P('>I', n)):
        b[(n >> 2) + i] ^= k
    return P('>I', n) + bytes(b[8:])


def image(path, w, h, colour):
    write(path, scrambled(png(w, h, [colour])))


# ---------------------------------------------------------------- Sprite sheets (DrawData 2..6, pictures t<s>.png)
# Sheet s: frames (lists of rects drawn from picture t<s>) and anims (frame sequence, table hit box).
# Each rect (dx, dy, w, h) is drawn at the sprite's x+dx, y+dy with clip (0, 0, w, h) of the picture.

def simple(boxes, steps=4):
    """Anim a shows frame a, which draws its own hit box."""
    return [[b] for b in boxes], [([a] * steps, b) for a, b in enumerate(boxes)]


plate, lever = (-24, -23, 48, 23), (-8, -32, 16, 32)
trap = [(-3, -40, 8, 32), (-8, -16, 16, 16), (-16, -16, 32, 16), (-8, -48, 16, 32), (-8, -48, 16, 48)] + [(-8, -16, 16, 16)] * 19
slot_w = [16, 80, 16, 16]                 # conveyor slot types 20, 5, 1, 10
SHEETS = [
    simple([(0, 0, 48, 16)] * 8),                                    # 0 patrol straps, anim = patrolData[0]
    simple([(-4, -4, 8, 8)] * 6),                                    # 1 enemy shots (anims 1, 2, 3, 5)
    simple([(-16, -32, 32, 32)] * 3 + [(-13, -30, 26, 30)]),         # 2 crates, anim = crateData[2] (3 = 26x30)
    simple([(-6, -3, 12, 6), (-6, -6, 12, 12), (-4, -4, 8, 8)]),     # 3 hero shots: straight, boomerang, grenade
    simple([(-24, -48, 48, 48)] * 2),                                # 4 blocks, anim = blockData[2]
    simple([(0, 0, 32, 48), (4, 0, 24, 48)]),                        # 5 exit doors: 0 shut, 1 entered
    ([[(-24, -15, 48, 15)], [(-24, -11, 48, 11)], [(-24, -11, 48, 11)], [(-24, -8, 48, 8)],
      [(-8, -32, 16, 32)], [(-8, -24, 16, 24)]],                     # 6 plates 0 up 1 pressing 2 releasing 3 down,
     [([a] * 4, plate) for a in range(4)] + [([4] * 4, lever), ([5] * 4, lever)]),  # levers 4 on 5 off
    simple([(0, 0, 16, 32)] * 2),                                    # 7 switches, anim = switchData[4] != 0
    ([[(0, k * 2 - 4, slot_w[i], 6)] for i in range(4) for k in range(2)],   # 8 conveyor slots: frame 2*type+step,
     [([2 * i + (k ^ d) for k in range(2)], (0, 0, 16, 16)) for d in range(2) for i in range(4)]),  # row 4*dir+type
    simple([(-8, -16, 16, 16)] * 4),                                 # 9 story items, anim = storyItemData[2]
    simple([(0, 0, 16, 48)]),                                        # 10 barriers (barrierData rows are 16x48)
    simple([(0, 0, 14, 14), (0, 0, 15, 15), (0, 0, 8, 8)]),          # 11 field pickups, anim = kind
    simple([(-8, -8, 16, 16)] * 5, 6),                               # 12 pickup / flash effects
    simple([(-12, -12, 24, 24)] * 11, 6),                            # 13 hit effects
    ([[r] for r in trap[:15]] + [[(-3, -12, 8, 4)], [(-3, -40, 8, 32)]] + [[r] for r in trap[17:]],
     [([15] * 12 + [16] * 12, trap[0])] + [([a] * 4, r) for a, r in enumerate(trap)][1:]),
]   # 14 traps, anim = trapData[2]: 0 spike (frame 16 = out, 15 = in), 1 patroller, 2 falling gate,
#     3 rising gate, 4 crusher, 17..23 turret aiming
SPRITE_COLOURS = [0x8b5a2b, 0xff4040, 0xaa6e3c, 0x78c8ff, 0x5a5a5a, 0x00b400, 0xdcc800, 0xff78c8,
                  0x5050c8, 0xffd700, 0x800000, 0x00ff80, 0xffffa0, 0xffc878, 0xff0000]


def sprite_tables():
    shadow, clips_all, masks, sizes, offsets = [], [], [], [], []
    for s, (frames, anims) in enumerate(SHEETS):
        clips = sorted({r[2:] for f in frames for r in f})
        shadow.append([[v for r in f for v in (s, clips.index(r[2:]) + 1, r[0], r[1])] for f in frames])
        clips_all.append([[0, 0, w, h] for w, h in clips])
        masks.append([seq for seq, _ in anims])
        sizes.append([v for _, b in anims for v in b[2:]])
        offsets.append([v for _, b in anims for v in b[:2]])
        image('t%d.png' % s, max(w for w, _ in clips), max(h for _, h in clips), SPRITE_COLOURS[s])
    return shadow, clips_all, masks, sizes, offsets


# ---------------------------------------------------------------- Actor sheets (hero 0..2, field boss 3, stage boss 4)
# clips go to OtherData actorClips[sheet]; frames are parts {picture (act/<n>.png slot), clip, dx, dy};
# rows = actorAnims[sheet] (frame lists per action); box = (x offset, w, h) per action;
# attack_box_of = attackIndexes row (action -> attack box index, -1 none) and the attack boxes {dx, dy, w, h}.

def actor(clips, frames, rows, box, boxes=None, attack_box_of=None, attack=()):
    boxes = boxes or {}
    return dict(clips=clips, frames=frames, rows=rows,
                box=[boxes.get(a, box) for a in range(20)],
                attack_box_of=[(attack_box_of or {}).get(a, -1) for a in range(20)], attack=list(attack))


# The hero's box reaches 12 px ahead of x (8 behind): Hero pushes a crate only if, held 10 px off it,
# its front edge still meets the crate's edge strip (Chaser.overlapsAny).
stand = [(0, 1, -8, -40)]
hero_rows = [[0] * 8, [0] * 8, [1] * 4, [2] * 4, [2] * 13, [2] * 13, [0] * 8, [1] * 8,   # 0 idle .. 7 crawl
             [0] * 6, [0] * 6, [0] * 6, [2] * 8, [0] * 8, [0, 0, 0, 0, 20, 0, 0, 0],      # 8-10 swings, 11 hurt, 12, 13 special
             [3] * 12, [2] * 4, [1] * 6]                                                # 14 death, 15 fall, 16 crouch attack
hero_rows += [hero_rows[8], hero_rows[9], hero_rows[10], hero_rows[16]] * 2               # 17..24 other weapon tiers
HERO = actor([(20, 40), (20, 24), (24, 36), (40, 16), (28, 24), (28, 16)],
             [stand, [(0, 2, -8, -24)], [(0, 3, -10, -40)], [(0, 4, -20, -16)]] + [stand] * 17,  # frame 20 casts
             hero_rows, (-8, 20, 40), {2: (-8, 20, 24), 7: (-8, 20, 24), 16: (-8, 20, 24)},
             {8: 0, 9: 0, 10: 0, 16: 1}, [(8, -36, 28, 24), (8, -22, 28, 16)])
FIELD_BOSS = actor([(40, 48), (24, 16), (56, 16)],
                   [[(1, 1, -20, -48)], [(1, 1, -20, -48), (3, 2, 16, -36)], [(1, 3, -28, -16)]],
                   [[0] * 8, [0] * 8, [0, 1, 1, 1, 0, 0], [0] * 8, [0] * 8, [0] * 8, [0] * 8, [0, 1, 1, 1, 0, 0],
                    [0] * 8, [0] * 8, [0] * 6, [2] * 10, [0] * 8, [0] * 6, [0] * 8, [0] * 8],  # row = Boss.actionFrameRows[0][action]
                   (-20, 40, 48))
STAGE_BOSS = actor([(48, 64), (30, 20), (64, 20)],
                   [[(2, 1, -24, -64)], [(2, 1, -24, -64), (3, 2, 20, -48)], [(2, 3, -32, -20)]],
                   [[0] * 8] * 6 + [[0, 0, 1, 1, 1, 0], [0] * 8, [0] * 8, [0, 0, 1, 1, 1, 0], [0] * 8, [0] * 4,
                                    [0] * 4, [0] * 4, [2] * 12, [0] * 8, [0] * 8, [0] * 6],  # row = stageBossAnimRows[0][action]
                   (-24, 48, 64), None, {1: 0, 6: 0, 9: 0, 13: 0}, [(20, -48, 30, 20)])
ACTORS = [HERO, HERO, HERO, FIELD_BOSS, STAGE_BOSS]
# Hero overlay by mapIndex (overlayParts, overlayAnims): the weapon (picture 8) on the frames its attack box is live.
SWING = [-1, -1, 0, 0, 0] + [-1] * 11
OVERLAY = [[8, 5, 8, -36], [8, 6, 8, -22]]
ACT_COLOURS = [0x2878ff, 0xc83c3c, 0x962896, 0xffa000, 0x00a0a0, 0xa0a000, 0x646464, 0x3c3ca0, 0xffffff]


def actor_tables():
    size = {}
    for sheet in ACTORS:
        for f in sheet['frames']:
            for pic, c, _, _ in f:
                w, h = sheet['clips'][c - 1]
                size[pic] = (max(size.get(pic, (0, 0))[0], w), max(size.get(pic, (0, 0))[1], h))
    size[8] = HERO['clips'][4]
    for n, c in enumerate(ACT_COLOURS):
        image('act/%d.png' % n, *size.get(n, (32, 32)), colour=c)
    return dict(
        actorAnims=[sheet['rows'] for sheet in ACTORS],
        actorParts=[[[v for p in f for v in p] for f in sheet['frames']] for sheet in ACTORS],
        actorClips=[[v for w, h in sheet['clips'] for v in (0, 0, w, h)] for sheet in ACTORS],
        bodyBoxOffsets=[[v for b in sheet['box'] for v in (b[0], 0)] for sheet in ACTORS],
        bodyBoxSizes=[[v for b in sheet['box'] for v in b[1:]] for sheet in ACTORS],
        attackIndexes=[sheet['attack_box_of'] for sheet in ACTORS],
        attackSteps=[[[k if v == 0 else v for v in SWING] for k in range(len(sheet['attack']))]
                       if sheet is HERO else [[0] * 16] * len(sheet['attack']) for sheet in ACTORS],
        attackBoxes=[sheet['attack'] for sheet in ACTORS])


# ---------------------------------------------------------------- levels
# Tile numbers g (tileTable[g] = collision code): 0 empty 1, 1 solid -2, 2 one-way 5, 3 floor 2,
# 4 wall 0, 5 wall -1, 6 crate support 4, 7 one-way -5. The tile sheet /res/<n>.png is 8 tiles in a row.
TILE_CODES = [1, -2, 5, 2, 0, -1, 4, -5]
TILE_COLOURS = [[0x000000, 0x6e5032, 0xc8aa5a, 0x969650, 0x50506e, 0x506e50, 0x8c8c8c, 0xc88c5a],
                [0x000000, 0x505a6e, 0x8cb4c8, 0x7896a0, 0x3c3c5a, 0x3c5a3c, 0x787878, 0x8c78b4]]
FLOOR = 17          # rows 17..19 are ground; its top is y = 272


def tile_map(width, cells):
    """cells: (row, first col, last col, tile) runs laid over the ground."""
    m = [[3 if r == FLOOR else 1 if r > FLOOR else 0 for _ in range(width)] for r in range(20)]
    for r, c0, c1, g in cells:
        for c in range(c0, c1 + 1):
            m[r][c] = g
    return m


def slope(x, y, w, down):                  # slopes: x<<21 | y<<10 | w<<1 | direction, as int32
    v = x << 21 | y << 10 | w << 1 | down
    return v - (1 << 32) if v >= 1 << 31 else v


LEVELS = [
    dict(  # level 0: story items, pickups, a hill, crate and plate, switch, lever, barrier, traps, field bosses, door
        width=92, start=(3, FLOOR),
        cells=[(13, 33, 36, 2), (10, 37, 40, 2)],                           # one-way floors
        # story item: x, y, anim, value, dialog group on first touch / later / quest done, alive (-1 = dead),
        # x, y after the quest. Row 1 (type 1) is done once the four tier-2 field bosses are beaten.
        storyItemData=[[120, 272, 0, 0, 0, 1, 2, 0, 120, 272], [640, 272, 0, 0, 3, 3, 2, 0, 640, 272]],
        pickupData=[[148, 250, 0], [172, 250, 1], [196, 256, 2]],           # x, y, kind (life, energy, quest)
        slopes=[slope(208, 240, 48, 0), slope(256, 240, 48, 1)],            # up 208..256, down 256..304
        crateData=[[328, 272, 0]],                                          # x, y, anim
        plateData=[[392, 272, 0, 0, 1]],                                    # x, y, link type, link value, event
        eventData=[[1, 5]],                                                 # event id, hero script it starts
        switchData=[[432, 240, 16, 32, 0]],                                 # x, y, w, h, mirror
        leverData=[[472, 272, 1, 0, -1]],                                   # lever: link 1 flips switch 0
        barrierData=[[496, 224, 16, 48, 10, 0, 0]],                         # x, y, w, h, sheet, anim, delay
        trapData=[[696, 208, 2, 5, 32, 16]],                                # x, y, anim, subtype, w, h, extras
        # x, y, hp, attack, kind, defence, sheet, tier: four of tier 2, for story item 1's quest
        fieldBossData=[[x, 272, 14, 4, 1, 2, 3, 2] for x in (760, 960, 1160, 1360)],
        fieldBossMoves=[[[3, x - 40], [100, 10], [3, x + 60], [100, 10]] for x in (760, 960, 1160, 1360)],  # move script: walk, wait
        exitData=[[1424, 224, 32, 48, 1, 0, 0]]),                            # x, y, w, h, direction (+1 level)
    dict(  # level 1: area, block, conveyor, straps over a pit, four traps, stage boss, door
        width=60, start=(1, FLOOR),
        cells=[(17, 16, 35, 0), (18, 16, 35, 0), (12, 44, 46, 1), (13, 48, 48, 1)],  # pit, ledge, crusher's roof
        storyItemData=[[56, 272, 1, 0, 3, 4, 2, 0, 56, 272]],
        areaData=[[80, 208, 32, 64, 7]],                                    # x, y, w, h, dialog line
        blockData=[[136, 272, 0]],                                          # x, y, anim
        conveyorData=[[160, 272, 80, 15, 1, 2, 20, 1, 1, 1, 10]],           # x, y, w, h-1, dir, speed, slot types
        slotPositions=[[160, 272, 176, 272, 192, 272, 208, 272, 224, 272]],   # the conveyor's slot positions
        patrolData=[[0, 3, 0, 256, 256, 2, 0, 0, 256, 256, 320, 256],      # anim, mode, facing, x, y, speed, fixed,
                   [0, 2, 0, 384, 240, 0, 0, 0, 48, 32],                    # -, then mode 3 points / mode 2 diameters
                   [0, 11, 0, 464, 256, 0, 0, 0],
                   [0, 0, 0, 520, 256, 0, 1, 0]],
        trapData=[[592, 272, 1, 4, 16, 16, 1, 2, 640, 592],                # patroller: dir, step, right, left bound
                  [672, 288, 3, 7, 16, 32, 4],                              # rising gate: step
                  [728, 192, 17, 9, 16, 16],                                # turret
                  [776, 272, 4, 10, 16, 48],                                # crusher
                  [712, 280, 0, 0, 8, 32]],                                 # spike (away from a falling gate)
        exitData=[[928, 224, 32, 48, 1, 0, 0]]),
]
SP_SECTIONS = [('areaData', SM), ('indexList', IA), ('fieldBossData', SM), ('fieldBossMoves', ST), ('patrolData', SM),
               ('plateData', SM), ('pickupData', SM), ('leverData', SM), ('unread8', SM), ('eventData', SM),
               ('exitData', SM), ('trapData', SM), ('switchData', SM), ('blockData', SM), ('conveyorData', SM),
               ('slotPositions', SM), ('crateData', SM), ('slopes', IA), ('storyItemData', SM), ('barrierData', SM)]


def levels():
    for n, lv in enumerate(LEVELS):
        m = tile_map(lv['width'], lv['cells'])
        cells = bytes(g for row in m for g in row)
        # newbig<n>.bin: int32-length blocks: map {w, h, tile per cell}, rules (none), indexes (none), codes
        write('data/newbig%d.bin' % n, P('>i', 2 + len(cells)) + bytes([lv['width'], 20]) + cells
              + P('>ii', 0, 0) + P('>i', len(TILE_CODES)) + P('>%db' % len(TILE_CODES), *TILE_CODES))
        write('%d.png' % n, scrambled(png(16 * len(TILE_CODES), 16, TILE_COLOURS[n], lambda x: x // 16)))
    write('SpData', container([per_level([enc(lv.get(name, [])) for lv in LEVELS]) for name, enc in SP_SECTIONS]))


# ---------------------------------------------------------------- PersonData: scripts and the stage boss

def wait(n):
    return [100, n]


# Hero scripts (heroScripts[script][step]): 100 n wait, 101 d face, -k a dialog k-1, other n = action.
# Script 20 is stageTable's door script (step 1 shows hero and story item, step 6 registers it),
# 21 the quest-done script, 5 the plate's event, 23 and 32 level 1's ending.
hero_scripts = [[wait(4)] for _ in range(42)]
hero_scripts[5] = [wait(6), [-4, 0], wait(4)]
hero_scripts[20] = [[101, 1], wait(10), [-1, 0], wait(4), [-2, 0], wait(4), wait(16)]
hero_scripts[21] = [wait(4)] * 3 + [[-6, 0]] + [wait(4)] * 3 + [wait(10)] + [wait(4)] * 4 + [wait(17)]
hero_scripts[23] = [wait(8), [-6, 0], wait(4)]
# Stage boss scripts (stageBossScripts): 5 n hold, 2 x walk to, 101 face, 53 fan volley, 55 approach and strike.
stage_scripts = [[[5, 30]], [[5, 10]],
                 [[101, 0], [2, 824], [5, 12], [53, 0], [101, 1], [2, 920], [5, 12], [55, 0]]]
# Field boss scripts per boss kind (fieldBossScripts[kind][script]); script 3 is the boss's own fieldBossMoves row.
field_scripts = [[wait(10)], [[1]], [[6], wait(10)], [wait(4)], [[4]]]


def person_data():
    write('PersonData', container([
        ST(hero_scripts), ST(stage_scripts), SC([field_scripts] * 6),
        SM([[880, 272, 0, 80, 2, 8, 1, 4]]),     # stageBossData: x, y, script, hp, defence, attack, level, sheet
        BM([list(range(18))])]))                 # stageBossAnimRows[variant][action]: actorAnims row


# ---------------------------------------------------------------- DrawData, OtherData, StringData, music, other images

def draw_and_other():
    shadow, clips, masks, sizes, offsets = sprite_tables()
    a = actor_tables()
    write('DrawData', container([
        ST(a['actorAnims']), ST([OVERLAY] * 3), ST(shadow), ST(clips), BT(masks), SM(sizes), BM(offsets),
        BM(a['attackIndexes']), BT(a['attackSteps']), BT(a['attackBoxes']), BM(a['bodyBoxOffsets']),
        BM(a['bodyBoxSizes']), ST(a['actorParts']), BT([[SWING, [1 if v == 0 else v for v in SWING]]] * 3)]))
    # fromColors/toColors row c: the act picture's colour and the colour loadColoredImage turns it into
    source = [ACT_COLOURS[4]] * 3 + [ACT_COLOURS[5]] * 2 + [ACT_COLOURS[6]] * 3
    target = [0x00c8ff, 0x00ffa0, 0x40e0e0, 0xe0e040, 0xffc000, 0xb4b4b4, 0xe0e0ff, 0x909090]
    sine = [round(64 * math.cos(math.radians(9 * k))) for k in range(40)]
    write('OtherData', container([
        BM([]), JS(a['actorClips']),
        BM([[n, n, *lv['start']] for n, lv in enumerate(LEVELS)]),   # levelInfo: newbig N, tile sheet, hero start tile
        IM([[c] for c in source]), IM([[c] for c in target]), BA(sine), BM([])]))


STRINGS = [  # StringData tables at AssetLoader.stringTableOffsets
    (0, ['Welcome. This is a test level.', 'Up jumps, 5 attacks.', 'Something shines here.',
         'A plate clicks somewhere.', 'You found it.', 'The quest is done.', 'Come back later.',
         'A quiet corner.']),
    (238, ['New game', 'Continue', 'Music on/off']),
    (321, ['Old key', 'Red gem', 'Blue gem', 'Map', 'Lamp', 'Rope', 'Bell', 'Coin', 'Ring', 'Scroll',
           'Crown']),
    (600, ['Shot', 'Boomerang', 'Grenade']),
    (1365, ['Arrows move, 5 attacks.', '1 and 3 jump sideways.', '7 or 9: special.']),
    (1510, ['Loading...', 'Game over', 'Stage clear', 'Paused'])]


def strings():
    out = b''
    for off, texts in STRINGS:
        assert len(out) <= off, off
        out = out.ljust(off, b'\0') + P('>h', len(texts))
        out += b''.join(P('>H', len(t)) + t.encode() for t in texts)   # ASCII: same as modified UTF-8
    write('StringData', out)


def music():   # a short Standard MIDI File, format 0, 96 ticks per quarter
    ev = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00'
    for note in (60, 64, 67, 72, 67, 64, 60):
        ev += b'\x00\x90' + bytes([note, 80]) + b'\x60\x80' + bytes([note, 0])
    ev += b'\x00\xff\x2f\x00'
    write('music.mid', b'MThd' + P('>IHHH', 6, 0, 1, 96) + b'MTrk' + P('>I', len(ev)) + ev)


def other_images():
    for path, w, h, c in [('logo.png', 240, 320, 0x14143c), ('logo1.png', 240, 60, 0xc8c8ff),
                          ('frame.png', 240, 80, 0x3c3c3c), ('win.png', 240, 320, 0x285028)]:
        image(path, w, h, c)
    for i in range(15, 19):
        image('t%d.png' % i, 16, 16, 0x808080)
    image('t19.png', 240, 320, 0x202020)                     # the loading screen
    for i in range(4):
        image('project/%d.png' % i, 64, 64, 0xe0a0ff)
    # numbered families: GameCanvas's arrays may be up to 6 long
    for path, w, h, c in [('sta%d.png', 32, 16, 0xc04040), ('oth%d.png', 240, 64, 0x303060),
                          ('dialog%d.png', 240, 80, 0x404040), ('menu/BG%d.png', 240, 320, 0x0a280a),
                          ('tell/tell%d.png', 240, 320, 0x281e0a), ('gm/GM%d.png', 240, 320, 0x280028),
                          ('role/r%d.png', 64, 96, 0x6080a0), ('select/s%d.png', 64, 64, 0xa08060)]:
        for i in range(6):
            image(path % i, w, h, c)


if __name__ == '__main__':
    levels()
    person_data()
    draw_and_other()
    strings()
    music()
    other_images()

#!/usr/bin/env python3
"""Compile check over the sources. Needs REPO/target/classes filled by `mvn -o generate-sources` and the jar class
path in REPO/target/cpjars.txt (scripts/recompute-excludes.sh writes it).
  fixpoint.py REPO --once     one javac run over the .java files that the pom doesn't exclude; prints the errors.
  fixpoint.py REPO --check F...  compiles the non-excluded files plus the files F (paths, or relative to src/main/java),
                              and prints the errors of F only.
  fixpoint.py REPO --pom      starting from the files the pom doesn't exclude, drops files with errors until the
                              rest compiles, and adds the dropped ones to the pom's excludes.
javac is Temurin 25 --release 21; class path: REPO/target/classes + the jars in REPO/target/cpjars.txt.
"""
import os, re, subprocess, sys, glob
repo = os.path.abspath(sys.argv[1]); mode = sys.argv[2]
JAVAC = glob.glob('/usr/lib/jvm/temurin-25-jdk*/bin/javac')[0]
cp = os.path.join(repo, 'target/classes') + ':' + open(os.path.join(repo, 'target/cpjars.txt')).read().strip()
SRC = os.path.join(repo, 'src/main/java')
def allfiles():
    fs = []
    for root in ['src/main/java', 'stubs/java', 'target/generated-sources/r']:
        for dp, dn, fn in os.walk(os.path.join(repo, root)):
            fs += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
    return fs
def pom_excludes():
    pom = open(os.path.join(repo, 'pom.xml')).read()
    return [m for m in re.findall(r'<exclude name="([^"]+)"/>', pom)]
def set_excludes(paths):
    pom = open(os.path.join(repo, 'pom.xml')).read()
    keep = '<exclude name="kotlinx/coroutines/flow/internal/ChannelFlowOperator.kt"/>'
    paths = sorted(set(paths) - {'kotlinx/coroutines/flow/internal/ChannelFlowOperator.kt'})
    start = pom.index('<!--EXCLUDES-->'); end = pom.index('</fileset>', start)
    lines = ''.join(f'                <exclude name="{p}"/>\n' for p in paths)
    pom = pom[:start] + '<!--EXCLUDES-->\n' + lines + '              ' + pom[end:]
    open(os.path.join(repo, 'pom.xml'), 'w').write(pom)
def run(files):
    out = os.path.join(repo, 'target/fixpoint-out'); os.makedirs(out, exist_ok=True)
    lst = os.path.join(repo, 'target/fixpoint-files.txt'); open(lst, 'w').write('\n'.join(files))
    p = subprocess.run([JAVAC, '--release', '21', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8', '-cp', cp, '-d', out, '@' + lst], capture_output=True, text=True)
    bad = set(m.group(1) for m in re.finditer(r'^(/[^\s:]+\.java):\d+: error', p.stderr, re.M))
    return p.returncode, bad, p.stderr
ex = set(os.path.join(SRC, p) for p in pom_excludes())
files = [f for f in allfiles() if f not in ex]
if mode == '--check':
    want = set(os.path.abspath(a) if os.path.isabs(a) or os.path.exists(a) else os.path.join(SRC, a) for a in sys.argv[3:])
    files = sorted(set(files) | want)
    rc, bad, err = run(files)
    blocks = re.split(r'(?m)^(?=/\S+\.java:\d+: )', err)
    shown = [b for b in blocks if any(b.startswith(w + ':') for w in want)]
    print(''.join(shown)[-300000:])
    others = sorted(f for f in bad if f not in want)
    print('checked files with errors:', len([w for w in want if w in bad]), 'of', len(want), '| other files with errors:', len(others))
    for o in others[:30]: print('  other:', o)
    sys.exit(0 if not bad & want else 1)
if mode == '--once':
    rc, bad, err = run(files); print(err[-300000:]); print('files with errors:', len(bad)); sys.exit(rc)
dropped = []
while True:
    rc, bad, err = run(files)
    if rc == 0: break
    if not bad: print(err[-5000:]); sys.exit(1)
    outside = [f for f in bad if not f.startswith(SRC + '/')]
    if outside:
        blocks = re.split(r'(?m)^(?=/\S+\.java:\d+: )', err)
        print('errors outside src/main/java (fix them):'); print(''.join(b for b in blocks if any(b.startswith(o + ':') for o in outside))[:20000]); sys.exit(1)
    dropped += sorted(bad); files = [f for f in files if f not in bad]
    print('javac round: dropped', len(bad), 'left', len(files), file=sys.stderr)
set_excludes(pom_excludes() + [os.path.relpath(f, SRC) for f in dropped])
print('java compiles:', len(files), 'newly excluded:', len(dropped))

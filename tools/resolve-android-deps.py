#!/usr/bin/env python3
"""Resolve the closure of Android libraries the way Gradle does; write it as a flat Maven list.

Usage: python3 tools/resolve-android-deps.py ROOTS_FILE POM [OTHER_POM]   (run from the repo root)

ROOTS_FILE: lines group:artifact:version ('#' comments). Per module the tool reads the .pom
and, when the POM carries Gradle's marker, the .module file: it takes the Android (else JVM)
runtime variant, follows 'available-at' (Kotlin multiplatform root -> '-android'/'-jvm'
module) and applies dependencyConstraints to modules already in the graph. Plain POMs give
their compile/runtime dependencies (parents, properties, dependencyManagement/BOM imports
honoured). Every module gets the highest version the graph requests, repeated to a fixed
point; a version the registry doesn't serve becomes the lowest served release above it.

Output replaces the <!-- RESOLVED-BEGIN --> ... <!-- RESOLVED-END --> region of POM: one
dependency per module (<type>aar</type> for AARs), each with a *:* exclusion. Modules in
OTHER_POM's region are left out (their versions there act as constraints). Files come only
through Maven (dependency:copy-dependencies on a throw-away pom, batched per graph level;
versions-maven-plugin for maven-metadata) and are cached in target/resolver-cache/.
"""
import functools, glob, json, os, re, subprocess, sys, time
import xml.etree.ElementTree as ET

CACHE = os.path.abspath('target/resolver-cache')
FILES = os.path.join(CACHE, 'files')          # repository layout, filled by Maven
ABSENT = os.path.join(CACHE, 'absent.txt')    # g:a:v:ext the registry does not serve
MARKER = 'do_not_remove: published-with-gradle-metadata'
DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.6.1'
VER_PLUGIN = 'org.codehaus.mojo:versions-maven-plugin:2.16.2'
EXCL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
BEGIN, END = '<!-- RESOLVED-BEGIN -->', '<!-- RESOLVED-END -->'
LEFT_OUT = re.compile(r'^(org\.jetbrains\.kotlin:kotlin-stdlib.*|org\.robolectric:.*|junit:junit|org\.hamcrest:.*)$')

# ---- versions ------------------------------------------------------------------------
SPECIAL = {'dev': -1, 'rc': 1, 'snapshot': 2, 'final': 3, 'ga': 4, 'release': 5, 'sp': 6}

def vcmp(a, b):
    """Gradle-style version comparison: numeric parts numerically, 1.0-beta < 1.0 < 1.0.1."""
    pa, pb = re.findall(r'\d+|[A-Za-z]+', a), re.findall(r'\d+|[A-Za-z]+', b)
    for x, y in zip(pa, pb):
        if x == y:
            continue
        if x.isdigit() and y.isdigit():
            return (int(x) > int(y)) - (int(x) < int(y))
        if x.isdigit() or y.isdigit():
            return 1 if x.isdigit() else -1
        kx, ky = (SPECIAL.get(x.lower(), 0), x), (SPECIAL.get(y.lower(), 0), y)
        return (kx > ky) - (kx < ky)
    if len(pa) == len(pb):
        return 0
    extra = (pa if len(pa) > len(pb) else pb)[min(len(pa), len(pb))]
    sign = 1 if extra.isdigit() else -1
    return sign if len(pa) > len(pb) else -sign

def vmax(a, b):
    return b if a is None or (b is not None and vcmp(b, a) > 0) else a

def is_release(v):
    return not re.search(r'(?i)(alpha|beta|rc|dev|snapshot|eap|-m\d|preview)', v)

def plain_version(spec):
    """'[1.2.0]' -> '1.2.0'; a range gives its lower bound; '1.2' stays."""
    spec = (spec or '').strip()
    if spec[:1] in '[(' and spec:
        spec = spec.strip('[]()').split(',')[0].strip()
    return spec or None

# ---- cache and Maven ---------------------------------------------------------------
class Missing(Exception):
    """A file or version list is not in the cache yet (it has been queued for fetching)."""

need, need_meta = set(), {}          # files to fetch (g, a, v, ext); (g, a) -> version
absent = set(open(ABSENT).read().split()) if os.path.exists(ABSENT) else set()
reported = set()

def cached(g, a, v, ext):
    return os.path.join(FILES, *g.split('.'), a, v, f'{a}-{v}.{ext}')

def throwaway_pom(name, deps):
    d = os.path.join(CACHE, name)
    os.makedirs(d, exist_ok=True)
    body = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{t}</type>{EXCL}</dependency>\n' for g, a, v, t in deps)
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                f'<groupId>resolver.tmp</groupId><artifactId>{name}</artifactId><version>1</version>'
                f'<packaging>pom</packaging><dependencies>\n{body}</dependencies></project>\n')
    return os.path.join(d, 'pom.xml')

def mvn(pom, *args):
    p = subprocess.run(['mvn', '-B', '-q', '-f', pom, *args], capture_output=True, text=True)
    return p.returncode, p.stdout + p.stderr

def fetch(items):
    """Fetch .pom/.module files in one batch; what the registry lacks goes to 'absent'."""
    batch, keys = [], set()
    for g, a, v, ext in sorted(items):     # one version per g:a:type per batch (Maven dedups)
        if (g, a, ext) not in keys:
            keys.add((g, a, ext))
            batch.append((g, a, v, ext))
    while batch:
        rc, out = mvn(throwaway_pom('fetch', batch), f'{DEP_PLUGIN}:copy-dependencies',
                      f'-DoutputDirectory={FILES}', '-Dmdep.useRepositoryLayout=true')
        if rc == 0:
            return
        if 'Could not transfer' in out:
            sys.exit('mvn could not reach the registry:\n' + out)
        failed = {(g, a, v, t) for g, a, t, v in re.findall(r'([\w.\-]+):([\w.\-]+):(pom|module):([\w.\-+]+)', out)}
        failed &= set(batch)
        if not failed:
            sys.exit('mvn failed:\n' + out)
        absent.update(':'.join(f) for f in failed)
        with open(ABSENT, 'w') as f:
            f.write('\n'.join(sorted(absent)) + '\n')
        batch = [b for b in batch if b not in failed]

def local_repo():
    settings = os.path.expanduser('~/.m2/settings.xml')
    m = os.path.exists(settings) and re.search(r'<localRepository>(.*?)</localRepository>', open(settings).read())
    return os.path.expanduser(m.group(1).strip()) if m else os.path.expanduser('~/.m2/repository')

def fetch_metadata(wanted):
    """Let versions-maven-plugin download maven-metadata, then keep the version lists."""
    rc, out = mvn(throwaway_pom('metadata', [(g, a, v, 'pom') for (g, a), v in sorted(wanted.items())]),
                  f'{VER_PLUGIN}:display-dependency-updates')
    if rc != 0:
        sys.exit('mvn versions failed:\n' + out)
    for g, a in wanted:
        versions = set()
        for f in glob.glob(os.path.join(local_repo(), *g.split('.'), a, 'maven-metadata-*.xml')):
            versions |= {e.text.strip() for e in ET.parse(f).iter('version')}
        os.makedirs(os.path.join(CACHE, 'meta'), exist_ok=True)
        with open(os.path.join(CACHE, 'meta', f'{g}:{a}.txt'), 'w') as f:
            f.write('\n'.join(sorted(versions, key=functools.cmp_to_key(vcmp))) + '\n')

def served(g, a, v):
    """v if the registry serves g:a:v's POM, else the lowest served (release) version above it."""
    if f'{g}:{a}:{v}:pom' not in absent:
        return v
    meta = os.path.join(CACHE, 'meta', f'{g}:{a}.txt')
    if not os.path.exists(meta):
        need_meta[(g, a)] = v
        raise Missing()
    above = [x for x in open(meta).read().split() if vcmp(x, v) > 0 and f'{g}:{a}:{x}:pom' not in absent]
    pick = ([x for x in above if is_release(x)] or above or [None])[0]
    if pick is None:
        sys.exit(f'not served: {g}:{a}:{v}, and no higher version is')
    if (g, a, v) not in reported:
        reported.add((g, a, v))
        print(f'not served: {g}:{a}:{v}, taking {pick}')
    return pick

def read(g, a, v, ext):
    path = cached(g, a, v, ext)
    if os.path.exists(path):
        with open(path, 'rb') as f:
            return f.read()
    if f'{g}:{a}:{v}:{ext}' in absent:
        return None
    need.add((g, a, v, ext))
    raise Missing()

# ---- POMs and Gradle module metadata -----------------------------------------------
@functools.lru_cache(maxsize=None)
def pom(g, a, v):
    """Effective POM parts: properties, managed versions, dependencies, packaging, marker."""
    data = read(g, a, served(g, a, v), 'pom')
    root = ET.fromstring(data)
    for e in root.iter():
        e.tag = e.tag.split('}')[-1] if isinstance(e.tag, str) else e.tag
    t = lambda e, p, d=None: (e.findtext(p) or d or '').strip()
    par = root.find('parent')
    parent = pom(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version')) if par is not None else None
    props = dict(parent['props']) if parent else {}
    props.update({e.tag: (e.text or '').strip() for e in root.findall('properties/*')})
    gid, ver = t(root, 'groupId', par is not None and t(par, 'groupId')), t(root, 'version', par is not None and t(par, 'version'))
    props.update({'project.groupId': gid, 'pom.groupId': gid, 'groupId': gid, 'project.version': ver,
                  'pom.version': ver, 'version': ver, 'project.artifactId': t(root, 'artifactId')})
    if par is not None:
        props.update({'project.parent.version': t(par, 'version'), 'parent.version': t(par, 'version')})

    def interp(s):
        for _ in range(5):
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def deps_of(path):
        return [{k: interp(t(d, k)) for k in ('groupId', 'artifactId', 'version', 'scope', 'type', 'optional')}
                for d in root.findall(path)]
    managed = dict(parent['managed']) if parent else {}
    own = deps_of('dependencyManagement/dependencies/dependency')
    for d in own:
        if d['scope'] == 'import' and d['type'] == 'pom':
            managed.update(pom(d['groupId'], d['artifactId'], plain_version(d['version']))['managed'])
    managed.update({(d['groupId'], d['artifactId']): d['version'] for d in own if d['scope'] != 'import'})
    deps = list(parent['deps']) if parent else []
    for d in deps_of('dependencies/dependency'):
        d['version'] = d['version'] or managed.get((d['groupId'], d['artifactId']), '')
        deps.append(d)
    return {'props': props, 'managed': managed, 'deps': deps, 'packaging': t(root, 'packaging', 'jar'),
            'gradle': MARKER.encode() in data}

def variant_of(module):
    """The Android runtime variant, else the JVM one, else a platform (BOM) one."""
    best = None
    for var in module.get('variants', []):
        at = var.get('attributes', {})
        cat, plat = at.get('org.gradle.category', 'library'), at.get('org.jetbrains.kotlin.platform.type')
        if at.get('org.gradle.usage') != 'java-runtime' or cat not in ('library', 'platform'):
            continue
        if plat in ('androidJvm', 'android') or at.get('org.gradle.jvm.environment') == 'android':
            score = 0
        elif plat in (None, 'jvm'):
            score = 1 if cat == 'library' else 2
        else:
            continue
        if best is None or score < best[0]:
            best = (score, var)
    return best and best[1]

def gav(d):
    ver = d.get('version', {})
    if isinstance(ver, str):
        return d['group'], d['module'], ver
    return d['group'], d['module'], plain_version(ver.get('strictly') or ver.get('requires') or ver.get('prefers'))

def describe(g, a, v):
    """(kind 'aar'/'jar'/None, dependencies, constraints) of module g:a:v."""
    p = pom(g, a, v)
    text = p['gradle'] and read(g, a, v, 'module')
    if text:
        var = variant_of(json.loads(text))
        if var is None:
            return None, [], []
        cons = [gav(c) for c in var.get('dependencyConstraints', [])]
        if 'available-at' in var:
            return None, [gav(var['available-at'])], cons
        names = [f['name'] for f in var.get('files', [])]
        kind = 'aar' if any(n.endswith('.aar') for n in names) else 'jar' if names else None
        return kind, [gav(d) for d in var.get('dependencies', []) if gav(d)[2]], cons
    deps = [(d['groupId'], d['artifactId'], plain_version(d['version'])) for d in p['deps']
            if d['scope'] in ('', 'compile', 'runtime') and d['optional'] != 'true' and d['version']]
    for d in deps:
        if '${' in d[2]:
            print(f'warning: {g}:{a}:{v}: unresolved version {d[2]} for {d[0]}:{d[1]}, skipped')
    kind = {'aar': 'aar', 'pom': None}.get(p['packaging'], 'jar')
    return kind, [d for d in deps if '${' not in d[2]], []

# ---- resolution ---------------------------------------------------------------------
def walk(roots, sel, fixed):
    """One pass over the graph (versions from sel, else requested): nodes and wanted versions."""
    req, cons, nodes, queue, complete = {}, dict(fixed), {}, [], True
    for g, a, v in roots:
        req[(g, a)] = vmax(req.get((g, a)), v)
        queue.append((g, a))
    while queue:
        ga = queue.pop(0)
        if ga in nodes:
            continue
        try:
            v = served(*ga, sel.get(ga) or req[ga])
            kind, deps, cs = describe(*ga, v)
        except Missing:
            complete = False
            continue
        nodes[ga] = (v, kind)
        for g, a, dv in deps:
            req[(g, a)] = vmax(req.get((g, a)), dv)
            queue.append((g, a))
        for g, a, cv in cs:
            cons[(g, a)] = vmax(cons.get((g, a)), cv)
    want = {ga: vmax(req[ga], cons.get(ga)) for ga in nodes}
    return nodes, want, complete

def resolve(roots, fixed):
    sel, rounds = {}, 0
    while True:
        rounds += 1
        nodes, want, complete = walk(roots, sel, fixed)
        if need or need_meta:
            t0 = time.time()
            if need:
                fetch(need)
            if need_meta:
                fetch_metadata(need_meta)
            print(f'round {rounds}: {len(nodes)} modules, fetched {len(need)} files '
                  f'{len(need_meta)} metadata ({time.time() - t0:.0f}s)', flush=True)
            need.clear(); need_meta.clear(); pom.cache_clear()
            continue
        if not complete:
            sys.exit('resolution incomplete without anything left to fetch')
        want = {ga: served(*ga, v) for ga, v in want.items()}
        if rounds > 40:   # guard against oscillation: only let versions rise
            want = {ga: vmax(sel.get(ga), v) for ga, v in want.items()}
        if all(nodes[ga][0] == v for ga, v in want.items()) and want == sel:
            return nodes
        sel = want

# ---- POM files ----------------------------------------------------------------------
def region(path):
    text = open(path).read()
    i, j = text.find(BEGIN), text.find(END)
    if i < 0 or j < i:
        sys.exit(f'{path}: no {BEGIN} ... {END} region')
    return text, i + len(BEGIN), j

def listed(path):
    text, i, j = region(path)
    found = re.findall(r'<groupId>(.*?)</groupId>\s*<artifactId>(.*?)</artifactId>\s*<version>(.*?)</version>', text[i:j])
    return {(g, a): v for g, a, v in found}

def write(path, nodes, source):
    text, i, j = region(path)
    ind = re.search(r'([ \t]*)' + re.escape(BEGIN), text).group(1) or '    '
    counts, body = {'aar': 0, 'jar': 0}, []
    for (g, a), (v, kind) in sorted(nodes.items()):
        counts[kind] += 1
        typ = '<type>aar</type>' if kind == 'aar' else ''
        body.append(f'{ind}<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
                    f'<version>{v}</version>{typ}\n{ind}  {EXCL}</dependency>')
    head = (f'{ind}<!-- generated by tools/resolve-android-deps.py from {source}: {len(nodes)} modules '
            f'({counts["aar"]} aar, {counts["jar"]} jar); do not edit by hand -->')
    with open(path, 'w') as f:
        f.write(text[:i] + '\n' + '\n'.join([head] + body) + '\n' + ind + text[j:])
    return counts


def main():
    if len(sys.argv) not in (3, 4):
        sys.exit(__doc__)
    roots_file, out_pom = sys.argv[1], sys.argv[2]
    other = listed(sys.argv[3]) if len(sys.argv) == 4 else {}
    roots = [tuple(line.split('#')[0].strip().split(':')) for line in open(roots_file)]
    roots = [r for r in roots if r != ('',)]
    start = time.time()
    os.makedirs(FILES, exist_ok=True)
    nodes = resolve(roots, other)
    for ga, (v, kind) in sorted(nodes.items()):
        if ga in other and vcmp(v, other[ga]) > 0:
            print(f'warning: {":".join(ga)} wants {v}, but {sys.argv[3]} has {other[ga]}')
    keep = {ga: n for ga, n in nodes.items()
            if n[1] and ga not in other and not LEFT_OUT.match(':'.join(ga))}
    counts = write(out_pom, keep, roots_file)
    print(f'{out_pom}: {len(keep)} modules ({counts["aar"]} aar, {counts["jar"]} jar) '
          f'of {len(nodes)} in the graph, {time.time() - start:.0f}s')


if __name__ == '__main__':
    main()

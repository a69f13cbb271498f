"""Unpack the AARs that pom.xml lists: classes, and res/ for Debian's aapt (API 29).

Usage: aars.py POM AAR_DIR CLASSES_DIR RES_DIR
Reads the AAR list from the artifactItems of POM (files named G.A-V.aar, as
copied with prependGroupId). Unpacks each classes.jar and libs/*.jar into
CLASSES_DIR; writes RES_DIR/<G>_<A>/res for each AAR with resources and
RES_DIR/packages.txt (their manifest packages, colon-joined).
Rewrites: <id name=.../> -> <item type="id" .../>; @id/ -> @+id/ outside values;
@macro/x inlined; <dimen>N%</dimen> as a fraction item; no format on framework attrs in styleables; drops
res dirs for API > 29 and anything naming an android: resource that the
framework lacks, except android:lStar: colour-list items keep it as the app's
lStar (androidx.core's attr, which ColorStateListInflaterCompat reads when the
framework's is absent), and a styleable naming it gets an app attr android_lStar
in its place, so that R keeps the <Styleable>_android_lStar index the compiled
code reads (it is never set, and the inflater falls back to lStar).
"""
import io, os, re, shutil, subprocess, sys, zipfile

API = 29
FRAMEWORK = os.environ.get('FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
# used only when aapt or the framework is missing: names seen in these AARs
NEWER = {'attr/lStar', 'attr/windowLayoutInDisplayCutoutMode'}
# framework attrs newer than API 29 that the AARs' code reads through R.styleable (name: format)
STAND_IN = {'lStar': 'float'}


def framework_names():
    try:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK],
                             capture_output=True, text=True).stdout
    except OSError:
        return None
    names = set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+): flags=0x4', out))
    return names or None


KNOWN = framework_names()


def known(kind, name):
    key = (kind or 'attr') + '/' + name
    return key in KNOWN if KNOWN is not None else key not in NEWER


REF = re.compile(r'[@?]android:(?:(\w+)/)?([\w.]+)')


def bad_refs(text):
    return any(not known(k, n) for k, n in REF.findall(text))


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*(?:/>|>[^<]*</id>)', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def item(m):
        name = re.search(r'name="android:([\w.]+)"', m.group(0))
        if name and not known('attr', name.group(1)):
            return ''
        return '' if bad_refs(m.group(0)) else m.group(0)
    text = re.sub(r'<item\b[^>]*?(?:/>|>.*?</item>)', item, text, flags=re.S)
    # framework attrs in a declare-styleable: drop unknown ones (or put their app stand-in), and any
    # format (a redefinition)
    def styleable_attr(m):
        name = m.group(1)
        if known('attr', name):
            return re.sub(r'\s+format="[^"]*"', '', m.group(0))
        if name in STAND_IN:
            return f'<attr name="android_{name}" format="{STAND_IN[name]}"/>'
        return ''
    return re.sub(r'<attr\b[^>]*?name="android:([\w.]+)"[^>]*?(?:/>|>.*?</attr>)', styleable_attr,
                  text, flags=re.S)


def fix_xml(text):
    text = text.replace('"@id/', '"@+id/')  # aapt wants ids declared before use
    if re.search(r'\sandroid:lStar=', text):  # colour lists: the app's lStar stands for the framework's
        text = re.sub(r'(\s)android:lStar=', r'\1app:lStar=', text)
        if 'xmlns:app=' not in text:
            text = re.sub(r'(<\w+)(\s+xmlns:android=)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"\2', text, count=1)
    def attr(m):
        if m.group(1) == 'android' and not known('attr', m.group(2)):
            return ''
        return '' if bad_refs(m.group(3)) else m.group(0)
    return re.sub(r'\s(\w+):([\w.]+)="([^"]*)"', attr, text)


SKIP = re.compile(r'META-INF/(MANIFEST\.MF|[^/]+\.(SF|RSA|DSA))$|(^|/)module-info\.class$')


def unpack_classes(z, classes):
    for n in z.namelist():
        if n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n):
            with zipfile.ZipFile(io.BytesIO(z.read(n))) as jar:
                for e in jar.namelist():
                    if not e.endswith('/') and not SKIP.search(e):
                        jar.extract(e, classes)


def main(pom, aar_dir, classes, out):
    shutil.rmtree(out, ignore_errors=True)
    items = re.findall(r'<artifactItem><groupId>(.*?)</groupId><artifactId>(.*?)</artifactId>'
                       r'<version>(.*?)</version><type>aar</type>', open(pom).read())
    packages = []
    for g, a, v in items:
        with zipfile.ZipFile(os.path.join(aar_dir, f'{g}.{a}-{v}.aar')) as z:
            unpack_classes(z, classes)
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            macros = {}
            for n in res:
                if n.startswith('res/values') and n.endswith('.xml'):
                    for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>',
                                                  z.read(n).decode('utf-8'), re.S):
                        macros[name] = value.strip()
            written = 0
            for n in res:
                folder = n.split('/')[1]
                if any(int(q[1:]) > API for q in folder.split('-')[1:] if re.fullmatch(r'v\d+', q)):
                    continue
                data = z.read(n)
                if n.endswith('.xml'):
                    text = data.decode('utf-8')
                    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
                    text = fix_values(text) if folder.startswith('values') else fix_xml(text)
                    data = text.encode('utf-8')
                dest = os.path.join(out, f'{g}_{a}', n)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, 'wb') as f:
                    f.write(data)
                written += 1
            if written:
                pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8'))
                if pkg and pkg.group(1) not in packages:
                    packages.append(pkg.group(1))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'packages.txt'), 'w') as f:
        f.write(':'.join(packages) + '\n')


if __name__ == '__main__':
    main(*sys.argv[1:5])

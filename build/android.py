#!/usr/bin/env python3
"""Android build step for Maven (run by exec-maven-plugin in generate-sources).

1. Unpacks the classes of every resolved AAR into target/classes (test-only ones into
   target/test-classes), so that Maven's class paths hold them.
2. Links src/main/res with the libraries' res/ by Debian's aapt v1 into target/resources.ap_, with
   each resource that the committed R.java names pinned to its id by a generated public.xml, and
   fails when aapt gives any of them another id.
3. Writes an R class for each library package, with aapt's ids, into target/generated-sources/r.
4. Writes com/android/tools/test_config.properties, which tells Robolectric where the resources are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
APP_PACKAGE = 'org.weltavo.lecturas'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_JAVA = os.path.join(ROOT, 'src/main/java/org/weltavo/lecturas/R.java')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')


def aar_paths(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar, classes_dir):
    """Extracts an AAR to target/aar/<name> and its jars' classes into classes_dir."""
    out = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/')])
    return out


def fix_values(text):
    """Rewrites what aapt v1 rejects in library values files."""
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def copy_res(src, dst):
    """Copies a library's res/ without the folders for API 30 and up, fixing values files, and
    declares every id it names (aapt v1 rejects an @id used before its @+id)."""
    ids = set()
    for folder in os.listdir(src):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(dst, folder))
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if folder.startswith('values') and name.endswith('.xml'):
                with open(s, encoding='utf-8') as f:
                    text = fix_values(f.read())
                with open(d, 'w', encoding='utf-8') as f:
                    f.write(text)
            else:
                shutil.copyfile(s, d)
            if name.endswith('.xml'):
                with open(s, encoding='utf-8', errors='replace') as f:
                    ids.update(re.findall(r'"@\+?id/(\w+)"', f.read()))
    os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
    with open(os.path.join(dst, 'values', 'ids-declared.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n'
                % ''.join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids)))


def r_java_ids():
    """(type, name) -> id of the committed R.java."""
    ids, kind = {}, None
    with open(R_JAVA, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'static int (\w+) = (-?\d+);', line)
            if m:
                ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def app_resources(res):
    """(type, R name) -> resource name of every resource that src/main/res defines."""
    found = {}
    for folder in os.listdir(res):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            with open(path, encoding='utf-8', errors='replace') as f:
                text = f.read() if name.endswith('.xml') else ''
            found.update((('id', i), i) for i in re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                found[(kind, name.split('.')[0])] = name.split('.')[0]
                continue
            for tag, attrs in re.findall(r'<([\w-]+)(\s[^>]*)>', text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m or tag in ('attr', 'enum', 'flag', 'resources'):
                    continue
                t = re.search(r'\btype="([^"]+)"', attrs)
                kind_v = t.group(1) if tag == 'item' and t else tag.replace('string-array', 'array')
                found[(kind_v, m.group(1).replace('.', '_'))] = m.group(1)
    return found


def read_symbols(path):
    """aapt's R.txt: (type, name) -> value text."""
    symbols = {}
    with open(path) as f:
        for line in f:
            m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)$', line.strip())
            if m:
                symbols[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return symbols


def write_library_r(package, aar_symbols, symbols, out_dir):
    by_type = {}
    for (kind, name), (java_type, _) in aar_symbols.items():
        java_type, value = symbols.get((kind, name), (java_type, '{ }' if java_type == 'int[]' else '0'))
        by_type.setdefault(kind, []).append((java_type, name, value))
    lines = ['package %s;' % package, '', 'public final class R {']
    for kind in sorted(by_type):
        lines.append('    public static final class %s {' % kind)
        for java_type, name, value in sorted(by_type[kind], key=lambda e: e[1]):
            lines.append('        public static final %s %s = %s;' % (java_type, name, value))
        lines.append('    }')
    lines.append('}')
    path = os.path.join(out_dir, package.replace('.', '/'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    main_aars = aar_paths('aars-main.txt')
    libraries = [unpack(a, classes) for a in main_aars]
    for aar in aar_paths('aars-test.txt'):
        if aar not in main_aars:
            unpack(aar, test_classes)

    # The app's resources, with public.xml pinning each one R.java names.
    app_res = os.path.join(TARGET, 'app-res')
    shutil.rmtree(app_res, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, 'src/main/res'), app_res)
    defined = app_resources(app_res)
    pinned = {key: value for key, value in r_java_ids().items() if key in defined}
    os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
    with open(os.path.join(app_res, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        # aapt v1 makes no id of an @+id in res/xml, nor of one used before it is defined.
        for kind, name in sorted(defined):
            if kind == 'id':
                f.write('    <item type="id" name="%s"/>\n' % name)
        for (kind, name), value in sorted(pinned.items(), key=lambda e: e[1]):
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, defined[(kind, name)], value))
        f.write('</resources>\n')

    lib_res = os.path.join(TARGET, 'lib-res')
    shutil.rmtree(lib_res, ignore_errors=True)
    args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-crunch',
            '-M', MANIFEST, '-I', FRAMEWORK, '-S', app_res]
    for lib in libraries:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(lib_res, os.path.basename(lib))
            copy_res(res, dst)
            args += ['-S', dst]
    gen = os.path.join(TARGET, 'aapt-gen')
    os.makedirs(gen, exist_ok=True)
    args += ['-J', gen, '--output-text-symbols', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(args, check=True)

    symbols = read_symbols(os.path.join(gen, 'R.txt'))
    wrong = ['%s/%s: R.java 0x%08x, aapt %s' % (k, n, v, symbols.get((k, n), ('', 'none'))[1])
             for (k, n), v in pinned.items() if symbols.get((k, n), ('', ''))[1] != '0x%08x' % v]
    if wrong:
        sys.exit('Resource ids differ from R.java:\n  ' + '\n  '.join(wrong))

    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    for lib in libraries:
        r_txt = os.path.join(lib, 'R.txt')
        if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        with open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        write_library_r(package, read_symbols(r_txt), symbols, r_dir)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): makes the app's resources and R classes with Debian's
aapt (v1), linked against Debian's framework-res.apk (API 29).

usage: resources.py TARGET_DIR

- Each AAR that maven-dependency-plugin copied to TARGET/aar is unpacked there and gives its classes.jar (and
  libs/*.jar) to TARGET/classes, where javac and the tests see them.
- Each AAR res/ folder is rewritten into a form aapt v1 accepts (prepare(), below), then aapt
  links src/main/res first and the AARs after it into TARGET/resources.ap_, and writes
  com.belsarix.R plus one R per AAR package (--extra-packages) into TARGET/generated-sources/r.
  androidx.recyclerview is left out: its R.java is given, under src/main/java.
- Robolectric is pointed at the manifest and resources through
  TARGET/test-classes/com/android/tools/test_config.properties.

What prepare() changes, and why aapt v1 needs it:
- drops folders qualified -v30 and above (they name attributes API 29 lacks);
- values: <id name=x/> becomes <item type="id" name=x/>; <macro>, <overlayable>, <public>,
  <staging-public-group> are dropped; a <dimen> holding a percentage becomes a fraction item;
- declare-styleable: a repeated attr is dropped; a format on an android: attr is dropped; an
  android:X attr that API 29 lacks is renamed android_X (declared locally), so the generated
  R field keeps its name (Styleable_android_X) and the library code that reads it still links;
- style items naming an android: attr that API 29 lacks are dropped;
- other XML: android: attributes that API 29 lacks are dropped; @id/x becomes @+id/x.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MAX_API = 29
ANDROID = '{http://schemas.android.com/apk/res/android}'
for prefix, uri in [('android', 'http://schemas.android.com/apk/res/android'),
                    ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('tools', 'http://schemas.android.com/tools'),
                    ('aapt', 'http://schemas.android.com/aapt')]:
    ET.register_namespace(prefix, uri)


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True,
                          text=True).stdout
    return set(re.findall(r'spec resource 0x010\w+ android:attr/(\w+)', dump))


def api(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def prepare(src, dst, fw):
    for folder in sorted(os.listdir(src)):
        if api(folder) > MAX_API or not os.path.isdir(os.path.join(src, folder)):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            p, q = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copy(p, q)
                continue
            tree = ET.parse(p)
            root = tree.getroot()
            if folder.startswith('values'):
                for el in list(root):
                    if el.tag in ('macro', 'overlayable', 'staging-public-group', 'public',
                                  'public-group'):
                        root.remove(el)
                        continue
                    if el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
                        el.tag = 'item'
                        el.set('type', 'dimen')
                        el.set('format', 'fraction')
                    if el.tag == 'id':
                        el.tag = 'item'
                        el.set('type', 'id')
                    if el.tag == 'declare-styleable':
                        seen = set()
                        for a in list(el):
                            n = a.get('name') or ''
                            if n in seen:
                                el.remove(a)
                                continue
                            seen.add(n)
                            if n.startswith('android:'):
                                if n[8:] in fw:
                                    a.attrib.pop('format', None)
                                else:
                                    a.set('name', 'android_' + n[8:])
                                    if not a.get('format') and not len(a):
                                        a.set('format', 'float|reference|color|dimension|'
                                                        'integer|string|boolean')
                    if el.tag == 'style':
                        for item in list(el):
                            n = item.get('name') or ''
                            if n.startswith('android:') and n[8:] not in fw:
                                el.remove(item)
            else:
                for node in root.iter():
                    for k in list(node.attrib):
                        if k.startswith(ANDROID) and k[len(ANDROID):] not in fw:
                            del node.attrib[k]
                        elif node.attrib[k].startswith('@id/'):
                            node.attrib[k] = '@+id/' + node.attrib[k][4:]
            tree.write(q, encoding='utf-8', xml_declaration=True)




def main(target):
    base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    classes = os.path.join(target, 'classes')
    prepared = os.path.join(target, 'aar-res')
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(prepared, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    fw = framework_attrs()
    res_dirs, packages = [], []
    aars = os.path.join(target, 'aar')
    for file in sorted(f for f in os.listdir(aars) if f.endswith('.aar')):
        name = file[:-4]
        aar = os.path.join(aars, name)
        shutil.rmtree(aar, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aars, file)) as z:
            z.extractall(aar)
        jars = [os.path.join(aar, 'classes.jar')]
        if os.path.isdir(os.path.join(aar, 'libs')):
            jars += [os.path.join(aar, 'libs', j) for j in os.listdir(os.path.join(aar, 'libs'))]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        package = ET.parse(os.path.join(aar, 'AndroidManifest.xml')).getroot().get('package')
        res = os.path.join(aar, 'res')
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(prepared, name)
            prepare(res, out, fw)
            res_dirs.append(out)
        if (os.path.isfile(os.path.join(aar, 'R.txt')) and os.path.getsize(os.path.join(aar, 'R.txt'))
                and package != 'androidx.recyclerview' and package not in packages):
            packages.append(package)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
               '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
                '--extra-packages', ':'.join(packages)]
    subprocess.run(command, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.belsarix\n')


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]))

# Maven's generate-sources step, in place of Gradle: puts the AARs' classes on the class path, links their
# resources and the app's with Debian's aapt 1, compiles the R classes and tells Robolectric where they are.
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath('target')
libs, manifests = [], ''
for aar in sorted(glob.glob(T + '/aars/*.aar')):
    d = T + '/aar/' + os.path.basename(aar)[:-4]
    shutil.rmtree(d, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(d)
    for jar in glob.glob(d + '/classes.jar') + glob.glob(d + '/libs/*.jar'):
        zipfile.ZipFile(jar).extractall(T + '/classes')
    manifests += (manifest := open(d + '/AndroidManifest.xml').read())
    if os.path.isdir(d + '/res'):
        libs.append((d, re.search(r'package="([^"]+)"', manifest).group(1)))
    for v in glob.glob(d + '/res/*-v[3-9]?'):
        shutil.rmtree(v)
    for f in glob.glob(d + '/res/*/*.xml'):
        s = open(f).read()
        if '/values' in f:
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
            s = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" format="fraction" \1>\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        open(f, 'w').write(s)

# aapt merges no AAR manifest; Firebase needs the registrars that they list.
registrars = sorted(set(re.findall(r'<meta-data\s+android:name="com\.google\.firebase\.components:[^>]+>', manifests)))
manifest = open('src/main/AndroidManifest.xml').read().replace('</application>',
    '<service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">'
    + ''.join(registrars) + '</service></application>')
open(T + '/AndroidManifest.xml', 'w').write(manifest)

os.makedirs(T + '/r', exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', T + '/AndroidManifest.xml',
                '-S', 'src/main/res'] + [a for d, _ in libs for a in ('-S', d + '/res')]
               + ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', T + '/r',
                  '--output-text-symbols', T, '-F', T + '/app.ap_'], check=True)

# An R class for each library package: the symbols of its R.txt, with the app's ids.
ids = {}
for line in open(T + '/R.txt'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[typ, name] = 'public static final %s %s = %s;' % (kind, name, value)
for d, package in libs:
    classes = {}
    for line in open(d + '/R.txt'):
        typ, name = line.split(' ')[1:3]
        if (typ, name) in ids:
            classes.setdefault(typ, []).append(ids[typ, name])
    folder = T + '/r/' + package.replace('.', '/')
    os.makedirs(folder, exist_ok=True)
    open(folder + '/R.java', 'w').write('package %s;\npublic final class R {\n%s}\n' % (package, ''.join(
        'public static final class %s {\n%s\n}\n' % (typ, '\n'.join(fields)) for typ, fields in classes.items())))
subprocess.run(['javac', '-nowarn', '-d', T + '/classes'] + glob.glob(T + '/r/**/*.java', recursive=True), check=True)

config = T + '/test-classes/com/android/tools'
os.makedirs(config, exist_ok=True)
open(config + '/test_config.properties', 'w').write('android_merged_manifest=%s/AndroidManifest.xml\n'
    'android_resource_apk=%s/app.ap_\nandroid_custom_package=com.obravik.app\n' % (T, T))

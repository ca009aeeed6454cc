#!/usr/bin/env python3
# Run by the build before compiling: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes in target/classes, makes R and target/resources.ap_ with
# Debian's aapt, and writes the test_config.properties through which Robolectric finds the app.
import glob, os, re, subprocess, zipfile

root = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
target = os.path.join(root, "target")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
resources_apk = os.path.join(target, "resources.ap_")
res_dirs, packages = [os.path.join(root, "src/main/res")], []

for aar in sorted(glob.glob(os.path.join(target, "aars/*.aar"))):
    unpacked = os.path.join(target, "aar", os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(unpacked)
    classes = os.path.join(unpacked, "classes.jar")
    if os.path.exists(classes):
        with zipfile.ZipFile(classes) as archive:
            archive.extractall(os.path.join(target, "classes"))
    res = os.path.join(unpacked, "res")
    if os.path.isdir(res):
        # aapt 1 can't read <id name="..."/>
        for values in glob.glob(os.path.join(res, "values*/*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            with open(values, "w", encoding="utf-8") as f:
                f.write(re.sub(r"<id name=", '<item type="id" name=', text))
        res_dirs.append(res)
    with open(os.path.join(unpacked, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", "/usr/share/android-framework-res/framework-res.apk",
            "-J", os.path.join(target, "generated-sources/r"), "-F", resources_apk,
            "--extra-packages", ":".join(packages)]
os.makedirs(os.path.join(target, "generated-sources/r"), exist_ok=True)
subprocess.run(command, check=True)

config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={resources_apk}\n"
            "android_custom_package=com.store.painelsuportep2p\n")

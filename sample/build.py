#!/usr/bin/env python3
"""Builds the sample event from the text in sample/ (stdlib only).

usage: python3 sample/build.py [outdir]   (default: <repo>/target)
  <outdir>/generated-assets/  bundled first package: package.zip + manifest.xml (version 1),
                              event_images/*.png (bundled map images)
  <outdir>/server/            content server tree (stubs/java/stubs/ContentServer.java serves it):
                              doc/clients/projects.xml, doc/clients/<Org>/<Project>/manifest.xml,
                              package_2.zip, event_images/, event_static_images/, alert.zip, ad.xml,
                              keynote.xpub + its slides, journal/<article>.html (the sample issue's articles);
                              a second downloadable event doc/clients/<Org>/<EXPO>/: manifest.xml +
                              min_package_1.zip, whose defines_0.xml takes sample/<EXPO>/defines_0.xml's defines;
                              feed/users.txt: the user ids of the event's user table (the sign-in stand-in's users);
                              the files of the in-app DownloadLibrary test (reached through a proxy setting):
                              doc/clients/Test/Test/images/splash.png, clients/xpub/sample.xpub + its slides
"""
import os
import re
import sqlite3
import struct
import sys
import zipfile
import zlib

SAMPLE = os.path.dirname(os.path.abspath(__file__))
REPO = os.path.dirname(SAMPLE)
ORG, PROJECT = "SampleOrg", "SFN18"
BUNDLED, SERVED = 1, 2
XML_FILES = ["defines_0.xml", "maps_0.xml", "images_0.xml", "categories_0.xml", "activity_0.xml", "issue_1_1.xml"]
MAP_IMAGES = {"hall_a.png": (160, 120, (0xAE, 0xD6, 0xF1)), "expo_hall.png": (160, 120, (0xA9, 0xDF, 0xBF))}
STATIC_IMAGES = {"icon.png": (48, 48, (0x1F, 0x4E, 0x79)), "icon@2x.png": (96, 96, (0x1F, 0x4E, 0x79)),
                 "splash.png": (90, 160, (0x1F, 0x4E, 0x79)), "ad_banner.png": (160, 25, (0xF5, 0xB0, 0x41))}
SLIDES = {"slide_1.png": (160, 90, (0x1F, 0x61, 0x8D)), "slide_2.png": (160, 90, (0xB0, 0x3A, 0x2E))}
EXPO = "SAMPLEEXPO"
OTHER_EVENTS = ["SampleOrg/SAMPLEEXPO", "SampleOrg/SAMPLE99", "SampleOrg/SAMPLE17", "OtherOrg/OTHER18"]
FIXED_TIME = (2018, 11, 1, 0, 0, 0)


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def read(name):
    with open(os.path.join(SAMPLE, name), "rb") as f:
        return f.read()


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def zip_flat(path, files):
    """A flat zip (no folders) of name -> bytes, with fixed times so rebuilds are identical."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in files.items():
            z.writestr(zipfile.ZipInfo(name, FIXED_TIME), data, zipfile.ZIP_DEFLATED)


def course_db(path):
    """course_<v>.jet: sample/course.sql run by sqlite3."""
    if os.path.exists(path):
        os.remove(path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    con = sqlite3.connect(path)
    con.executescript(read("course.sql").decode("utf-8"))
    con.commit()
    con.close()
    with open(path, "rb") as f:
        return f.read()


def own_defines(name):
    """The sample's defines_0.xml with the values of the defines in sample/<name> put in their place."""
    xml = read("defines_0.xml").decode("utf-8")
    for key, value in re.findall(r'<define name="([^"]+)">([^<]*)</define>', read(name).decode("utf-8")):
        xml = re.sub(r'(<define name="%s">)[^<]*' % re.escape(key), lambda m: m.group(1) + value, xml)
    return xml.encode("utf-8")


def package(version, work, defines=None):
    """manifest.xml and the files it lists, for one package version (defines: an event's own defines)."""
    manifest = read("manifest.xml").decode("utf-8")
    manifest = re.sub(r'(<manifest[^>]*\bversion=")\d+"', r'\g<1>%d"' % version, manifest, count=1)
    manifest = manifest.replace("course_%d.jet" % BUNDLED, "course_%d.jet" % version)
    files = {"manifest.xml": manifest.encode("utf-8")}
    for name in XML_FILES:
        files[name] = read(name)
    if defines:
        files["defines_0.xml"] = own_defines(defines)
    files["course_%d.jet" % version] = course_db(os.path.join(work, "course_%d.jet" % version))
    for name, spec in MAP_IMAGES.items():
        files[name] = png(*spec)
    listed = re.findall(r'<item[^>]*\bsrc="([^"]+)"', manifest)
    for name in listed:
        if name not in files and os.path.isfile(os.path.join(SAMPLE, name)):
            files[name] = read(name)
    missing = [n for n in listed if n not in files]
    if missing:
        sys.exit("build.py: manifest lists files not in the package: %s" % missing)
    return files


def main():
    out = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(REPO, "target"))
    work = os.path.join(out, "sample-build")

    bundled = package(BUNDLED, work)
    assets = os.path.join(out, "generated-assets")
    zip_flat(os.path.join(assets, "package.zip"), bundled)
    write(os.path.join(assets, "manifest.xml"), bundled["manifest.xml"])
    for name, spec in MAP_IMAGES.items():
        write(os.path.join(assets, "event_images", name), png(*spec))

    clients = os.path.join(out, "server", "doc", "clients")
    event = os.path.join(clients, ORG, PROJECT)
    served = package(SERVED, work)
    zip_flat(os.path.join(event, "package_%d.zip" % SERVED), served)
    write(os.path.join(event, "manifest.xml"), served["manifest.xml"])
    con = sqlite3.connect(os.path.join(work, "course_%d.jet" % SERVED))
    users = "".join(row[0] + "\n" for row in con.execute("SELECT userid FROM user"))
    con.close()
    write(os.path.join(out, "server", "feed", "users.txt"), users.encode("utf-8"))
    write(os.path.join(clients, "projects.xml"), read("projects.xml"))
    for name, spec in MAP_IMAGES.items():
        write(os.path.join(event, "event_images", name), png(*spec))
    for name, spec in STATIC_IMAGES.items():
        write(os.path.join(event, "event_static_images", name), png(*spec))
    for path in OTHER_EVENTS:
        for name in ("icon.png", "icon@2x.png"):
            write(os.path.join(clients, path, "event_static_images", name), png(*STATIC_IMAGES[name]))
    expo = package(BUNDLED, work, EXPO + "/defines_0.xml")
    zip_flat(os.path.join(clients, ORG, EXPO, "min_package_%d.zip" % BUNDLED), expo)
    write(os.path.join(clients, ORG, EXPO, "manifest.xml"), expo["manifest.xml"])
    zip_flat(os.path.join(event, "alert.zip"), {"alert.xml": read("alert.xml")})
    write(os.path.join(event, "ad.xml"), read("ad.xml"))
    write(os.path.join(event, "info.html"), read("info.html"))
    for folder, xpub in ((event, "keynote.xpub"), (os.path.join(out, "server", "clients", "xpub"), "sample.xpub")):
        write(os.path.join(folder, xpub), read("keynote.xpub"))
        for name, spec in SLIDES.items():
            write(os.path.join(folder, name), png(*spec))
    write(os.path.join(clients, "Test", "Test", "images", "splash.png"), png(*STATIC_IMAGES["splash.png"]))
    issue = read("issue_1_1.xml").decode("utf-8")
    for title, page, summary in re.findall(r'<item title="([^"]*)"[^>]*src="[^"]*/(journal/[^"/]+)".*?<summary>([^<]*)', issue, re.S):
        write(os.path.join(event, page), ("<html><body><h2>%s</h2><p>%s</p></body></html>" % (title, summary)).encode("utf-8"))
    print("build.py: sample event: %s (bundled v%d), %s (server v%d)" % (assets, BUNDLED, os.path.join(out, "server"), SERVED))


if __name__ == "__main__":
    main()

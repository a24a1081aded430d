"""Rewrites an AAR's resources so that Debian's aapt reads them: <id name=x/> becomes <item type="id" name=x/>,
an attribute named twice in one declare-styleable is kept once, a framework attribute loses the format it may not
redefine, android:lStar (API 31, newer than Debian's framework-res) becomes the library's own attribute android_lStar
(so R.styleable keeps the name the library's classes read), and a layout's forward @id reference becomes @+id."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + "/values*/*.xml"):
    text = open(path, encoding="utf-8").read()
    fixed = re.sub(r"<id name=", '<item type="id" name=', text)
    fixed = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', fixed)
    fixed = fixed.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')

    def dedupe(styleable):
        seen, out = set(), []
        for line in styleable.group(0).split("\n"):
            name = re.search(r'<attr name="([^"]+)"', line)
            if name and name.group(1) in seen and line.rstrip().endswith("/>"):
                continue
            if name:
                seen.add(name.group(1))
            out.append(line)
        return "\n".join(out)

    fixed = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, fixed, flags=re.S)
    if fixed != text:
        open(path, "w", encoding="utf-8").write(fixed)

for path in glob.glob(sys.argv[1] + "/layout*/*.xml"):
    text = open(path, encoding="utf-8").read()
    if '"@id/' in text:
        open(path, "w", encoding="utf-8").write(text.replace('"@id/', '"@+id/'))

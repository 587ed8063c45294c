"""Makes an AAR's values readable by Debian's aapt: <id name="x"/> becomes <item type="id" name="x"/>,
an android: attribute is referenced without a format of its own, and an attribute named twice in one
declare-styleable keeps its first mention."""
import os, re, sys

def dedupe(block):
    seen = set()
    def keep(m):
        if m.group(1) in seen:
            return ''
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'<attr name="([^"]+)"\s*/>', keep, block.group(0))

for folder, _, files in os.walk(sys.argv[1]):
    for name in files:
        if not (os.path.basename(folder).startswith('values') and name.endswith('.xml')):
            continue
        path = os.path.join(folder, name)
        text = open(path, encoding='utf-8').read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', fixed)
        fixed = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, fixed, flags=re.S)
        if fixed != text:
            open(path, 'w', encoding='utf-8').write(fixed)

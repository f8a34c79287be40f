#!/usr/bin/env python3
"""Makes src/main/assets/database.db from schema.sql and words.sql: each body is encoded as cipher.TextCipher.decrypt
reads it (MARKER + Base64 of the UTF-8 text XOR-ed with the title) and zlib-compressed for Helper.decompress; user_version is
the databaseVersion resource and the databaseSize string is set to the file's size. Run: python3 src/main/sql/build_db.py"""
import base64, os, re, sqlite3, zlib
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
values = os.path.join(root, 'res/values/core.xml')
asset = os.path.join(root, 'assets/database.db')

def encode(title, text):
    key, data = title.encode(), text.encode()
    return zlib.compress(('~x1:' + base64.b64encode(bytes(b ^ key[i % len(key)] for i, b in enumerate(data))).decode()).encode(), 9)

xml = open(values, encoding='utf-8').read()
version = int(re.search(r'<integer name="databaseVersion">(\d+)<', xml).group(1))
os.makedirs(os.path.dirname(asset), exist_ok=True)
if os.path.exists(asset): os.remove(asset)
db = sqlite3.connect(asset)
for name in ('schema.sql', 'words.sql'):
    db.executescript(open(os.path.join(root, 'sql', name), encoding='utf-8').read())
for i, title, body in db.execute('SELECT i_id, ii_i_title, i_body FROM items JOIN items_info ON i_id = ii_i_id').fetchall():
    db.execute('UPDATE items SET i_body = ? WHERE i_id = ?', (encode(title, body), i))
db.execute('PRAGMA user_version = %d' % version)
db.commit()
db.execute('VACUUM')
db.close()
size = os.path.getsize(asset)
open(values, 'w', encoding='utf-8').write(re.sub(r'(<string name="databaseSize">)\d+(<)', r'\g<1>%d\2' % size, xml))
print('database.db:', size, 'bytes, version', version)

# Builds the content database asset src/main/assets/img from build/content.sql.
import os
import sqlite3

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(root, "src", "main", "assets", "img")
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
with open(os.path.join(root, "build", "content.sql"), encoding="utf-8") as f:
    sql = f.read()
db = sqlite3.connect(out)
db.executescript(sql)
db.commit()
db.execute("VACUUM")
db.close()

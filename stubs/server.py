#!/usr/bin/env python3
# Stand-in server for every host the app calls (sign-in, billing, routes, places, geocoder, router), used only on this machine.
"""One HTTPS server on 127.0.0.1:443 for all the names in stubs/hosts; dispatch is by path (Host only picks the
root page). Started by start.sh, stopped by stop.sh; every request is logged to stderr (.run/server.log).

State lives in SQLite (env STUB_DB, default stubs/.run/stub.db), re-read on every request. Tests may open the
same file: accounts.has_active_token = 1 (row keyed by email) marks an account paid; this server never sets it.
Only a paid account gets a token at login / refresh, and every Bearer endpoint checks the row again.
Reset codes are written to the log and to table reset_codes (there is no mail here).
"""
import csv, hashlib, json, math, os, re, secrets, sqlite3, ssl, sys, time, unicodedata, uuid
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, ".run")
DB = os.environ.get("STUB_DB", os.path.join(RUN, "stub.db"))
CERT = os.environ.get("STUB_CERT", os.path.join(RUN, "cert.pem"))
KEY = os.environ.get("STUB_KEY", os.path.join(RUN, "key.pem"))
PORT = int(os.environ.get("STUB_PORT", "443"))
DAILY_LIMIT = 6          # "Você atingiu o limite de 6 planilhas hoje" (HomeViewModel)
TOKEN_DAYS = 30
REVERSE_MAX_KM = 100.0   # reverse geocoding answers nothing farther than this from the gazetteer

def app_version():
    try:
        with open(os.path.join(HERE, "..", "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
            m = re.search(r'android:versionName="([^"]+)"', f.read())
            return m.group(1) if m else "1.0.0"
    except OSError:
        return "1.0.0"


# ----------------------------------------------------------------------------- time and text

def now_utc():
    return datetime.now(timezone.utc)

def stamp(dt=None):          # server_time / updated_at: no '+' (the app sends `since` unencoded)
    return (dt or now_utc()).strftime("%Y-%m-%dT%H:%M:%S.%fZ")

def expiry(days=TOKEN_DAYS):  # TokenManager parses yyyy-MM-dd'T'HH:mm:ss; the trailing Z is ignored there
    return (now_utc() + timedelta(days=days)).strftime("%Y-%m-%dT%H:%M:%SZ")

def today():
    return datetime.now().strftime("%Y-%m-%d")

ABBREV = {"av": "avenida", "r": "rua", "al": "alameda", "pca": "praca", "trav": "travessa",
          "rod": "rodovia", "dr": "doutor", "prof": "professor", "n": "", "no": "", "nro": "", "numero": ""}

def norm(s):
    s = unicodedata.normalize("NFKD", str(s or "")).encode("ascii", "ignore").decode().lower()
    return " ".join(re.sub(r"[^a-z0-9]+", " ", s).split())

def expand(s):
    return " ".join(w for w in (ABBREV.get(t, t) for t in norm(s).split()) if w)

def norm_phone(p, country_code=""):
    d, cc = re.sub(r"\D", "", str(p or "")), re.sub(r"\D", "", str(country_code or ""))
    if cc and cc != "55":
        return cc + d                     # foreign numbers are kept with their country code
    if len(d) >= 12 and d.startswith("55"):
        d = d[2:]
    if len(d) == 11 and d[2] == "9":      # same rule as LoginViewModel.formatPhone
        d = d[:2] + d[3:]
    return d

def num(v):
    try:
        f = float(v)
        return f if math.isfinite(f) else None
    except (TypeError, ValueError):
        return None

def text(v):
    if v is None:
        return ""
    if isinstance(v, float) and v.is_integer():   # a whole number may come as a float (12.0 -> "12")
        return str(int(v))
    return str(v).strip()


# ----------------------------------------------------------------------------- geometry

def haversine(lat1, lng1, lat2, lng2):
    r = 6371000.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))

def path_length(points):
    return sum(haversine(a[0], a[1], b[0], b[1]) for a, b in zip(points, points[1:]))

def encode_polyline(points):   # Google encoded polyline, precision 1e5
    out, plat, plng = [], 0, 0
    for lat, lng in points:
        ilat, ilng = int(round(lat * 1e5)), int(round(lng * 1e5))
        for d in (ilat - plat, ilng - plng):
            v = ~(d << 1) if d < 0 else d << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        plat, plng = ilat, ilng
    return "".join(out)

def nearest_neighbour(items, start=None, end=None):
    """items: [(key, lat, lng)]. Greedy order from `start` (lat, lng) or the first item; the `end` key goes last."""
    pool = [it for it in items if it[0] != end]
    order = [pool.pop(0)] if start is None and pool else []
    cur = start or (order and order[0][1:])
    while pool:
        it = min(pool, key=lambda p: haversine(cur[0], cur[1], p[1], p[2]))
        pool.remove(it)
        order.append(it)
        cur = it[1:]
    return order + [it for it in items if it[0] == end]


# ----------------------------------------------------------------------------- gazetteer

def load_gazetteer():
    rows = []
    with open(os.path.join(HERE, "gazetteer.csv"), encoding="utf-8") as f:
        for r in csv.DictReader(line for line in f if not line.startswith("#")):
            r["lat"], r["lng"] = float(r["lat"]), float(r["lng"])
            r["key"] = expand(r["street"])
            r["words"] = set((norm(" ".join([r["name"], r["street"], r["number"], r["bairro"], r["city"],
                                             r["state"], r["postcode"]])) + " pr").split())
            rows.append(r)
    return rows

GAZ = load_gazetteer()
STREETS = {}
for _e in GAZ:
    STREETS.setdefault(_e["key"], []).append(_e)
for _k in STREETS:
    STREETS[_k].sort(key=lambda e: int(e["number"]))

def label(e):
    s = e["street"] + (", " + e["number"] if e.get("number") else "")
    return f"{s} - {e['bairro']}, {e['city']} - PR"

def geocode(address):
    """Street found in the text -> entry; a house number between two known ones is interpolated."""
    t = " " + expand(address) + " "
    keys = [k for k in STREETS if " " + k + " " in t]
    if not keys:
        return None
    key = max(keys, key=len)
    entries = STREETS[key]
    m = re.match(r"\s*(\d+)", t.split(" " + key + " ", 1)[1])
    if not m:
        return dict(entries[0], number="")
    n = int(m.group(1))
    lo = [e for e in entries if int(e["number"]) <= n]
    hi = [e for e in entries if int(e["number"]) >= n]
    if lo and hi and int(lo[-1]["number"]) != int(hi[0]["number"]):
        a, b = lo[-1], hi[0]
        f = (n - int(a["number"])) / (int(b["number"]) - int(a["number"]))
        base = a if f < 0.5 else b
        return dict(base, name="", number=str(n), lat=round(a["lat"] + f * (b["lat"] - a["lat"]), 6),
                    lng=round(a["lng"] + f * (b["lng"] - a["lng"]), 6))
    e = lo[-1] if lo else hi[0]
    return dict(e, name=e["name"] if int(e["number"]) == n else "", number=str(n))

def search(query, lat=None, lng=None, limit=8):
    toks = [t for t in norm(query).split() if not t.isdigit()]
    hits = []
    g = geocode(query) if re.search(r"\d", query) else None
    if g:
        hits.append(g)
    for e in GAZ:
        if toks and all(any(w.startswith(t) for w in e["words"]) for t in toks) and not (
                g and e["key"] == g["key"] and e["number"] == g["number"]):
            hits.append(e)
    if lat and lng:
        rest = sorted(hits[1 if g else 0:], key=lambda e: haversine(lat, lng, e["lat"], e["lng"]))
        hits = hits[:1 if g else 0] + rest
    return hits[:limit]

def nearest_entry(lat, lng):
    e = min(GAZ, key=lambda e: haversine(lat, lng, e["lat"], e["lng"]))
    return e, haversine(lat, lng, e["lat"], e["lng"])

def photon_feature(e):
    props = {"osm_key": "place", "type": "house", "street": e["street"], "city": e["city"],
             "state": e["state"], "country": e["country"], "countrycode": "BR", "postcode": e["postcode"]}
    if e.get("number"):
        props["housenumber"] = e["number"]
    if e.get("name"):
        props["name"] = e["name"]
    return {"type": "Feature", "geometry": {"type": "Point", "coordinates": [e["lng"], e["lat"]]},
            "properties": props}


# ----------------------------------------------------------------------------- database

SCHEMA = """
CREATE TABLE IF NOT EXISTS accounts(
  email TEXT PRIMARY KEY, id TEXT NOT NULL, phone TEXT, name TEXT, password_hash TEXT NOT NULL,
  device_id TEXT, token TEXT, expires_at TEXT, daily_uses INTEGER NOT NULL DEFAULT 0, uses_date TEXT,
  plan TEXT NOT NULL DEFAULT 'monthly', has_active_token INTEGER NOT NULL DEFAULT 0, created_at TEXT);
CREATE TABLE IF NOT EXISTS reset_codes(
  id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT NOT NULL, code TEXT NOT NULL,
  created_at TEXT NOT NULL, expires_at TEXT NOT NULL, used INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS purchases(
  id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, purchase_token TEXT, product_id TEXT, plan TEXT,
  status TEXT, created_at TEXT);
CREATE TABLE IF NOT EXISTS routes(
  id TEXT PRIMARY KEY, email TEXT NOT NULL, name TEXT NOT NULL, active INTEGER NOT NULL DEFAULT 0,
  start_lat REAL, start_lng REAL, dest_lat REAL, dest_lng REAL, dest_address TEXT, polyline TEXT,
  version INTEGER NOT NULL DEFAULT 0, created_at TEXT);
CREATE TABLE IF NOT EXISTS stops(
  route_id TEXT NOT NULL, id TEXT NOT NULL, position INTEGER NOT NULL, sequence TEXT, address TEXT,
  complemento TEXT, bairro TEXT, city TEXT, zipcode TEXT, tipo TEXT, lat REAL, lng REAL,
  delivered INTEGER NOT NULL DEFAULT 0, skipped INTEGER NOT NULL DEFAULT 0,
  is_commerce INTEGER NOT NULL DEFAULT 0, optimized_order INTEGER, PRIMARY KEY(route_id, id));
CREATE TABLE IF NOT EXISTS annotations(
  id TEXT PRIMARY KEY, address TEXT NOT NULL, lat_corrected REAL, lng_corrected REAL, attention_text TEXT,
  country TEXT NOT NULL, state TEXT NOT NULL, city TEXT NOT NULL, updated_at TEXT NOT NULL, author TEXT);
CREATE TABLE IF NOT EXISTS pin_corrections(
  id TEXT PRIMARY KEY, lat_old REAL NOT NULL, lng_old REAL NOT NULL, lat_new REAL NOT NULL, lng_new REAL NOT NULL,
  country TEXT NOT NULL, state TEXT NOT NULL, city TEXT NOT NULL, updated_at TEXT NOT NULL, author TEXT);
"""

def connect():
    db = sqlite3.connect(DB, timeout=15)
    db.row_factory = sqlite3.Row
    return db

def hash_password(pw, salt=None):
    salt = salt or secrets.token_hex(8)
    return "pbkdf2$%s$%s" % (salt, hashlib.pbkdf2_hmac("sha256", pw.encode(), salt.encode(), 50000).hex())

def check_password(pw, stored):
    try:
        _, salt, _h = stored.split("$")
    except ValueError:
        return False
    return secrets.compare_digest(hash_password(pw, salt), stored)

def uses_today(acct):
    return acct["daily_uses"] if acct["uses_date"] == today() else 0

def token_valid(acct):
    return bool(acct["token"]) and (acct["expires_at"] or "") > now_utc().strftime("%Y-%m-%dT%H:%M:%S")

def token_info(acct):
    used = uses_today(acct)
    return {"token": acct["token"], "expires_at": acct["expires_at"], "daily_uses": used,
            "uses_remaining": max(0, DAILY_LIMIT - used), "has_active_token": acct["has_active_token"] == 1,
            "plan": acct["plan"] or "monthly"}

def user_json(acct):
    u = {"id": acct["id"], "email": acct["email"], "name": acct["name"] or ""}
    if acct["phone"]:
        u["phone"] = acct["phone"]
    if acct["device_id"]:
        u["device_id"] = acct["device_id"]
    return u

def find_account(db, email=None, phone=None):
    if email:
        return db.execute("SELECT * FROM accounts WHERE email = ?", (email.strip().lower(),)).fetchone()
    if phone:
        return db.execute("SELECT * FROM accounts WHERE phone IN (?, ?)",
                          (norm_phone(phone), re.sub(r"\D", "", str(phone)))).fetchone()
    return None

def ensure_token(db, acct):
    if not token_valid(acct):
        db.execute("UPDATE accounts SET token = ?, expires_at = ? WHERE email = ?",
                   (secrets.token_urlsafe(32), expiry(), acct["email"]))
    return find_account(db, acct["email"])


# ----------------------------------------------------------------------------- errors

class Fail(Exception):
    def __init__(self, status, message, **extra):
        super().__init__(message)
        self.status, self.body = status, dict(error=message, **extra)

def need(cond, status, message, **extra):
    if not cond:
        raise Fail(status, message, **extra)


# ----------------------------------------------------------------------------- sign-in service

def root(h, m, db):
    if h.host() in ("subscriptions.example", "play.google.com"):
        return 200, ("<!doctype html><html lang=\"pt-BR\"><meta charset=\"utf-8\"><title>Assinatura</title>"
                     "<p>Página de teste local: assinatura pela web indisponível neste ambiente.</p></html>")
    return 200, {"status": "ok", "service": "stand-in"}

def health(h, m, db):
    return 200, {"status": "ok", "time": stamp()}

def version_check(h, m, db):
    v = app_version()
    return 200, {"minimum_version": v, "latest_version": v, "force_update": False}

def register(h, m, db):
    b = h.body()
    email = str(b.get("email") or "").strip().lower()
    pw = str(b.get("password") or "")
    need("@" in email and pw, 400, "Informe email e senha.")
    first = b.get("first_name") or b.get("firstName") or b.get("nome") or ""
    last = b.get("last_name") or b.get("lastName") or b.get("sobrenome") or ""
    name = str(b.get("name") or f"{first} {last}").strip()
    phone = norm_phone(b.get("phone") or b.get("telefone"), b.get("country_code") or b.get("countryCode"))
    need(not find_account(db, email), 409, "Este email já está cadastrado.")
    need(not phone or not find_account(db, phone=phone), 409, "Este telefone já está cadastrado.")
    db.execute("INSERT INTO accounts(email, id, phone, name, password_hash, device_id, created_at) "
               "VALUES (?, ?, ?, ?, ?, ?, ?)",
               (email, str(uuid.uuid4()), phone or None, name, hash_password(pw), b.get("device_id"), stamp()))
    h.log_line(f"registered {email}")
    return 201, {"success": True, "message": "Cadastro realizado com sucesso!", "user": user_json(find_account(db, email))}

def login(h, m, db):
    """An unpaid account signs in without a token object: the app keeps any token it gets as active
    (SaveToken.kt) and reads "logged in, no token" as NEEDS_PAYMENT (LoginViewModel.checkUserStatus)."""
    b = h.body()
    pw = str(b.get("password") or "")
    need(pw and (b.get("email") or b.get("phone")), 400, "Informe email/telefone e senha.")
    acct = find_account(db, b.get("email"), b.get("phone"))
    need(acct, 404, "Conta não encontrada.")
    need(check_password(pw, acct["password_hash"]), 401, "Senha incorreta.")
    device = str(b.get("device_id") or acct["device_id"] or "")
    db.execute("UPDATE accounts SET device_id = ? WHERE email = ?", (device or None, acct["email"]))
    acct = ensure_token(db, find_account(db, acct["email"]))
    paid = acct["has_active_token"] == 1
    out = {"user": user_json(acct), "has_active_token": paid, "device_id": device,
           "subscription": {"plan": acct["plan"] or "monthly", "status": "active" if paid else "inactive"}}
    if paid:
        out["token"] = token_info(acct)
    return 200, out

def refresh_token(h, m, db):
    b = h.body()
    acct = find_account(db, b.get("email"))
    need(acct, 404, "Conta não encontrada.")
    device_ok = not acct["device_id"] or acct["device_id"] == b.get("device_id")
    out = token_info(acct)
    del out["token"], out["expires_at"]
    out["has_active_token"] = out["has_active_token"] and device_ok
    if out["has_active_token"]:
        acct = ensure_token(db, acct)
        out.update(token=acct["token"], expires_at=acct["expires_at"])
    return 200, out

def forgot_password(h, m, db):
    b = h.body()
    acct = find_account(db, b.get("email"), b.get("phone"))
    if acct:
        code = "%06d" % secrets.randbelow(1000000)
        db.execute("INSERT INTO reset_codes(email, code, created_at, expires_at) VALUES (?, ?, ?, ?)",
                   (acct["email"], code, stamp(), stamp(now_utc() + timedelta(minutes=30))))
        h.log_line(f"RESET CODE for {acct['email']}: {code}")
    return 200, {"message": "Se a conta existir, enviamos um código de verificação."}

def reset_password(h, m, db):
    b = h.body()
    acct = find_account(db, b.get("email"), b.get("phone"))
    code = str(b.get("code") or "").strip()
    pw = str(b.get("new_password") or "")
    row = acct and db.execute(
        "SELECT id FROM reset_codes WHERE email = ? AND code = ? AND used = 0 AND expires_at > ? "
        "ORDER BY id DESC LIMIT 1", (acct["email"], code, stamp())).fetchone()
    need(row, 400, "Código inválido ou expirado.")
    need(pw, 422, "Informe a nova senha.")
    db.execute("UPDATE reset_codes SET used = 1 WHERE id = ?", (row["id"],))
    db.execute("UPDATE accounts SET password_hash = ? WHERE email = ?", (hash_password(pw), acct["email"]))
    return 200, {"success": True, "message": "Senha redefinida com sucesso."}


# ----------------------------------------------------------------------------- subscription / billing

def pricing(h, m, db):
    return 200, {"currency": "BRL",
                 "monthly": {"product_id": "plano_mensal", "plan": "monthly", "price": 29.9},
                 "yearly": {"product_id": "plano_anual", "plan": "yearly", "price": 299.9}}

def purchase(status):
    def handler(h, m, db):
        b = h.body()
        db.execute("INSERT INTO purchases(email, purchase_token, product_id, plan, status, created_at) "
                   "VALUES (?, ?, ?, ?, ?, ?)", (b.get("email"), b.get("purchase_token"), b.get("product_id"),
                                                 b.get("plan"), status, stamp()))
        if status == "pending":
            return 202, {"status": "pending"}
        # No store can be asked here, so no purchase is ever verified and no access token is issued.
        return 402, {"error": "Compra não verificada.", "verified": False}
    return handler


# ----------------------------------------------------------------------------- routes

def route_of(db, acct, route_id):
    r = db.execute("SELECT * FROM routes WHERE id = ? AND email = ?", (route_id, acct["email"])).fetchone()
    need(r, 404, "Rota não encontrada.")
    return r

def active_route(db, acct):
    return db.execute("SELECT * FROM routes WHERE email = ? AND active = 1 ORDER BY created_at DESC LIMIT 1",
                      (acct["email"],)).fetchone()

def stop_json(s):
    d = {"id": s["id"], "Sequence": s["sequence"] or "", "Destination Address": s["address"] or "",
         "Complemento": s["complemento"] or "", "Bairro": s["bairro"] or "", "City": s["city"] or "",
         "Zipcode": s["zipcode"] or "", "Tipo": s["tipo"] or "normal", "delivered": s["delivered"] == 1,
         "skipped": s["skipped"] == 1, "is_commerce": s["is_commerce"] == 1}
    if s["lat"] is not None and s["lng"] is not None:
        d["Latitude"], d["Longitude"] = s["lat"], s["lng"]
    if s["optimized_order"] is not None:
        d["optimized_order"] = s["optimized_order"]
    return d

def route_stops(db, route_id):
    return [stop_json(s) for s in db.execute("SELECT * FROM stops WHERE route_id = ? ORDER BY position", (route_id,))]

def pick(row, *names):
    for n in names:
        if n in row and text(row[n]):
            return text(row[n])
    return ""

def process_and_save(h, m, db):
    acct = h.paid(db)
    used = uses_today(acct)
    need(used < DAILY_LIMIT, 429, "Limite diário de %d planilhas atingido." % DAILY_LIMIT,
         daily_uses=used, uses_remaining=0)
    b = h.body()
    start, dest = b.get("start") or {}, b.get("destination") or {}
    slat, slng = num(start.get("lat")) or 0.0, num(start.get("lng")) or 0.0
    dlat, dlng = num(dest.get("lat")) or 0.0, num(dest.get("lng")) or 0.0
    placed, unplaced = [], []
    for i, raw in enumerate(b.get("addresses") or []):
        if not isinstance(raw, dict):
            continue
        row = {str(k).strip().lower(): v for k, v in raw.items()}
        address = pick(row, "destination address")
        if not address:
            continue
        lat, lng = num(row.get("latitude")), num(row.get("longitude"))
        hit = None if (lat and lng) else geocode(address)
        if hit:
            lat, lng = hit["lat"], hit["lng"]
        s = {"id": str(uuid.uuid4()), "sequence": pick(row, "sequence") or str(i + 1), "address": address,
             "complemento": pick(row, "complemento"),
             "bairro": pick(row, "bairro", "district", "neighborhood") or (hit or {}).get("bairro", ""),
             "city": pick(row, "city", "cidade") or (hit or {}).get("city", "") or text(b.get("city")),
             "zipcode": pick(row, "zipcode", "cep") or (hit or {}).get("postcode", ""),
             "tipo": pick(row, "tipo") or "normal", "lat": lat if lat and lng else None,
             "lng": lng if lat and lng else None}
        (placed if s["lat"] is not None else unplaced).append(s)
    order = nearest_neighbour([(s["id"], s["lat"], s["lng"]) for s in placed], (slat, slng) if slat and slng else None)
    by_id = {s["id"]: s for s in placed}
    stops = [by_id[k] for k, _, _ in order] + unplaced
    now = datetime.now()
    name = "Rota %s - %s" % (now.strftime("%d/%m"), "Manhã" if now.hour < 12 else "Tarde" if now.hour < 18 else "Noite")
    route_id = str(uuid.uuid4())
    dest_addr = ""
    if dlat and dlng:
        e, dist = nearest_entry(dlat, dlng)
        dest_addr = label(e) if dist < 300 else "%.5f, %.5f" % (dlat, dlng)
    db.execute("UPDATE routes SET active = 0 WHERE email = ?", (acct["email"],))
    db.execute("INSERT INTO routes(id, email, name, active, start_lat, start_lng, dest_lat, dest_lng, dest_address, "
               "created_at) VALUES (?, ?, ?, 1, ?, ?, ?, ?, ?, ?)",
               (route_id, acct["email"], name, slat or None, slng or None, dlat or None, dlng or None,
                dest_addr or None, stamp()))
    for pos, s in enumerate(stops):
        db.execute("INSERT INTO stops(route_id, id, position, sequence, address, complemento, bairro, city, zipcode, "
                   "tipo, lat, lng, optimized_order) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (route_id, s["id"], pos, s["sequence"], s["address"], s["complemento"], s["bairro"], s["city"],
                    s["zipcode"], s["tipo"], s["lat"], s["lng"], pos))
    db.execute("UPDATE accounts SET daily_uses = ?, uses_date = ? WHERE email = ?", (used + 1, today(), acct["email"]))
    return 200, {"route_id": route_id, "name": name, "daily_uses": used + 1,
                 "uses_remaining": max(0, DAILY_LIMIT - used - 1), "total": len(stops), "geocoded": len(placed)}

def get_active(h, m, db):
    r = active_route(db, h.paid(db))
    need(r, 404, "Nenhuma rota ativa.")
    out = {"id": r["id"], "name": r["name"], "stops": route_stops(db, r["id"]), "created_at": r["created_at"]}
    if r["start_lat"] is not None:
        out["start"] = {"lat": r["start_lat"], "lng": r["start_lng"]}
    if r["dest_lat"] is not None:
        out["destination"] = {"lat": r["dest_lat"], "lng": r["dest_lng"], "address": r["dest_address"] or ""}
    return 200, out

def active_meta(h, m, db):
    r = active_route(db, h.paid(db))
    if not r:
        return 200, {"exists": False}
    return 200, {"exists": True, "route_id": r["id"], "name": r["name"], "version": r["version"]}

def updates(h, m, db):
    r = route_of(db, h.paid(db), m.group(1))
    out = {"stops": route_stops(db, r["id"]), "version": r["version"]}
    if r["polyline"]:
        out["polyline"] = json.loads(r["polyline"])
    return 200, out

def push_stops(h, m, db):
    r = route_of(db, h.paid(db), m.group(1))
    b = h.body()
    old = {s["id"]: s for s in db.execute("SELECT * FROM stops WHERE route_id = ?", (r["id"],))}
    db.execute("DELETE FROM stops WHERE route_id = ?", (r["id"],))
    n = 0
    for pos, s in enumerate(x for x in (b.get("stops") or []) if isinstance(x, dict) and text(x.get("id"))):
        prev = old.get(text(s["id"]))
        lat, lng = num(s.get("Latitude")), num(s.get("Longitude"))
        oo = s.get("optimized_order")
        db.execute("INSERT OR REPLACE INTO stops(route_id, id, position, sequence, address, complemento, bairro, city, "
                   "zipcode, tipo, lat, lng, delivered, skipped, is_commerce, optimized_order) "
                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (r["id"], text(s["id"]), pos, text(s.get("Sequence")), text(s.get("Destination Address")),
                    text(s.get("Complemento")), text(s.get("Bairro")), prev["city"] if prev else "",
                    text(s.get("Zipcode")), prev["tipo"] if prev else "normal",
                    lat if lat and lng else None, lng if lat and lng else None,
                    int(s.get("delivered") is True), int(s.get("skipped") is True), int(s.get("is_commerce") is True),
                    int(oo) if isinstance(oo, (int, float)) and not isinstance(oo, bool) else None))
        n += 1
    poly = [{"lat": p["lat"], "lng": p["lng"]} for p in (b.get("polyline") or [])
            if isinstance(p, dict) and num(p.get("lat")) is not None and num(p.get("lng")) is not None]
    db.execute("UPDATE routes SET polyline = ?, version = version + 1 WHERE id = ?",
               (json.dumps(poly) if poly else None, r["id"]))
    return 200, {"ok": True, "stops": n}

def activate(h, m, db):
    acct = h.paid(db)
    r = route_of(db, acct, m.group(1))
    db.execute("UPDATE routes SET active = CASE WHEN id = ? THEN 1 ELSE 0 END WHERE email = ?", (r["id"], acct["email"]))
    return 200, {"ok": True, "route_id": r["id"]}

def stream(h, m, db):
    acct = h.paid(db)
    h.send_response(200)
    h.send_header("Content-Type", "text/event-stream")
    h.send_header("Cache-Control", "no-cache")
    h.send_header("Connection", "close")
    h.end_headers()
    h.close_connection = True

    def state():
        c = connect()
        try:
            r = active_route(c, acct)
            return (r["id"], r["version"]) if r else (None, None)
        finally:
            c.close()
    last = state()
    t0 = tick = time.time()
    try:
        h.wfile.write(b": connected\n\n")
        h.wfile.flush()
        while time.time() - t0 < 600:     # the app reconnects after a clean close
            time.sleep(1)
            cur = state()
            ev = "new_route" if cur[0] and cur[0] != last[0] else "stops_updated" if cur[0] and cur[1] != last[1] else None
            last = cur
            if ev:
                h.wfile.write(("data: %s\n\n" % json.dumps({"type": ev, "route_id": cur[0]})).encode())
            elif time.time() - tick > 15:
                h.wfile.write(b": keep-alive\n\n")
                tick = time.time()
            h.wfile.flush()
    except OSError:
        pass                              # the client went away
    return None

def optimize(h, m, db):
    h.paid(db)
    b = h.body()
    pts = []
    for s in b.get("stops") or []:
        if isinstance(s, dict):
            lat, lng = num(s.get("latitude", s.get("lat"))), num(s.get("longitude", s.get("lng")))
            if text(s.get("id")) and lat is not None and lng is not None:
                pts.append((text(s["id"]), lat, lng))
    sp, ep = b.get("start_point") or {}, b.get("end_point") or {}
    start_id, end_id = text(sp.get("id") or b.get("start_id")), text(ep.get("id") or b.get("end_id"))
    ids = {p[0] for p in pts}
    first, start = None, None
    if start_id in ids:
        first = next(p for p in pts if p[0] == start_id)
        pts.remove(first)
        start = (first[1], first[2])
    elif num(sp.get("latitude")) and num(sp.get("longitude")):
        start = (num(sp["latitude"]), num(sp["longitude"]))
    order = ([first] if first else []) + nearest_neighbour(pts, start, end_id if end_id in ids else None)
    ordered = [p[0] for p in order]
    line = ([start] if start and not first else []) + [(p[1], p[2]) for p in order]
    return 200, {"ok": True, "optimized_ids": ordered, "ordered_ids": ordered, "freeze_interval_ids": [],
                 "distance": round(path_length(line), 1)}


# ----------------------------------------------------------------------------- annotations and pin corrections

ANN_FIELDS = ("id", "address", "lat_corrected", "lng_corrected", "attention_text", "country", "state", "city")
PIN_FIELDS = ("id", "lat_old", "lng_old", "lat_new", "lng_new", "country", "state", "city")

def region_list(table, key, fields):
    def handler(h, m, db):
        h.paid(db)
        q = h.query()
        server_time = stamp()
        args = [q.get("country", ""), q.get("state", ""), q.get("city", "")]
        sql = f"SELECT * FROM {table} WHERE country = ? AND state = ? AND city = ?"
        if q.get("since"):
            sql += " AND updated_at > ?"
            args.append(q["since"])
        rows = [{k: r[k] for k in fields + ("updated_at",) if r[k] is not None}
                for r in db.execute(sql + " ORDER BY updated_at", args)]
        return 200, {key: rows, "server_time": server_time}
    return handler

def region_save(table, key, fields, required):
    def handler(h, m, db):
        acct = h.paid(db)
        items = h.body().get(key)
        need(isinstance(items, list), 400, f"Campo '{key}' ausente.")
        for it in items:
            need(isinstance(it, dict) and all(it.get(f) not in (None, "") for f in required), 400,
                 "Campos obrigatórios: " + ", ".join(required))
            vals = [text(it["id"])] + [it.get(f) for f in fields[1:]]
            db.execute(f"INSERT OR REPLACE INTO {table}({', '.join(fields)}, updated_at, author) "
                       f"VALUES ({', '.join('?' * (len(fields) + 2))})", vals + [stamp(), acct["email"]])
        return 200, {"ok": True, "saved": len(items)}
    return handler


# ----------------------------------------------------------------------------- places, geocoder, router

def place_json(e):
    return {"title": e["name"] or (e["street"] + (", " + e["number"] if e["number"] else "")), "address": label(e),
            "city": e["city"], "state": e["state"], "postalCode": e["postcode"], "latitude": e["lat"], "longitude": e["lng"]}

def places_autocomplete(h, m, db):
    q = h.query()
    return 200, {"results": [place_json(e) for e in search(q.get("query", ""), num(q.get("lat")), num(q.get("lng")))]}

def places_geocode(h, m, db):
    e = geocode(h.query().get("address", ""))
    need(e, 404, "Endereço não encontrado.")
    return 200, {"latitude": e["lat"], "longitude": e["lng"], "address": label(e)}

def photon_search(h, m, db):
    q = h.query()
    limit = int(num(q.get("limit")) or 8)
    hits = search(q.get("q", ""), num(q.get("lat")), num(q.get("lon")), limit)
    return 200, {"type": "FeatureCollection", "features": [photon_feature(e) for e in hits]}

def photon_reverse(h, m, db):
    q = h.query()
    lat, lng = num(q.get("lat")), num(q.get("lon"))
    need(lat is not None and lng is not None, 400, "lat e lon são obrigatórios.")
    e, dist = nearest_entry(lat, lng)
    feats = [photon_feature(e)] if dist <= REVERSE_MAX_KM * 1000 else []
    return 200, {"type": "FeatureCollection", "features": feats}

def route_polyline(h, m, db):
    pts = []
    for p in h.query().get("points", "").split("|"):
        if p.strip():
            ll = [num(x) for x in p.split(",")]
            need(len(ll) == 2 and None not in ll, 400, "Ponto inválido: " + p)
            pts.append((ll[0], ll[1]))
    if not pts:
        return 200, {"paths": []}
    d = path_length(pts)
    return 200, {"paths": [{"points": encode_polyline(pts), "distance": round(d, 1), "time": int(d / 8.33 * 1000)}]}

def osrm_route(h, m, db):
    pts = []
    for p in unquote(m.group(1)).split(";"):
        ll = [num(x) for x in p.split(",")]
        if len(ll) != 2 or None in ll:
            return 400, {"code": "InvalidQuery", "message": "Query string malformed"}
        pts.append((ll[1], ll[0]))
    if len(pts) < 2:
        return 400, {"code": "InvalidQuery", "message": "Number of coordinates needs to be at least two"}
    d = path_length(pts)
    return 200, {"code": "Ok", "routes": [{"geometry": {"type": "LineString", "coordinates": [[p[1], p[0]] for p in pts]},
                                           "distance": round(d, 1), "duration": round(d / 8.33, 1), "weight": round(d / 8.33, 1),
                                           "weight_name": "routability", "legs": []}],
                 "waypoints": [{"location": [p[1], p[0]], "name": ""} for p in pts]}


# ----------------------------------------------------------------------------- dispatch

ROUTES = [
    ("GET", r"/", root),
    ("GET", r"/health(?:/auth)?", health),
    ("GET", r"/version-check", version_check),
    ("POST", r"/register", register),
    ("POST", r"/login", login),
    ("POST", r"/(?:api/auth/)?refresh-token", refresh_token),
    ("POST", r"/forgot-password", forgot_password),
    ("POST", r"/reset-password", reset_password),
    ("GET", r"/pricing", pricing),
    ("POST", r"/verify-google-purchase", purchase("refused")),
    ("POST", r"/register-pending-purchase", purchase("pending")),
    ("POST", r"/api/routes/process_and_save", process_and_save),
    ("GET", r"/api/routes/active", get_active),
    ("GET", r"/api/routes/active/meta", active_meta),
    ("GET", r"/api/routes/stream", stream),
    ("GET", r"/api/routes/([^/]+)/updates", updates),
    ("PUT", r"/api/routes/([^/]+)/stops", push_stops),
    ("PUT", r"/api/routes/([^/]+)/activate", activate),
    ("POST", r"/api/optimize(?:-route)?", optimize),
    ("GET", r"/api/annotations", region_list("annotations", "annotations", ANN_FIELDS)),
    ("POST", r"/api/annotations", region_save("annotations", "annotations", ANN_FIELDS,
                                              ("id", "address", "country", "state", "city"))),
    ("GET", r"/api/annotations/pin-corrections", region_list("pin_corrections", "corrections", PIN_FIELDS)),
    ("POST", r"/api/annotations/pin-corrections", region_save("pin_corrections", "corrections", PIN_FIELDS, PIN_FIELDS)),
    ("GET", r"/api/places/autocomplete", places_autocomplete),
    ("GET", r"/api/places/geocode", places_geocode),
    ("GET", r"/api/?", photon_search),
    ("GET", r"/reverse", photon_reverse),
    ("GET", r"/api/route/polyline", route_polyline),
    ("GET", r"/route/v1/driving/(.+)", osrm_route),
]

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 120
    server_version = "stand-in/1"

    def setup(self):
        self.request.settimeout(30)
        self.request = self.server.tls.wrap_socket(self.request, server_side=True)
        super().setup()

    def host(self):
        return ((getattr(self, "headers", None) or {}).get("Host") or "").split(":")[0].lower()

    def query(self):
        return {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()}

    def body(self):
        try:
            b = json.loads(self.raw.decode("utf-8")) if self.raw.strip() else {}
        except (ValueError, UnicodeDecodeError):
            b = None
        need(isinstance(b, dict), 400, "JSON inválido.")
        return b

    def paid(self, db):
        """Account of a valid Bearer token whose row says paid; the row is re-read on every request."""
        auth = self.headers.get("Authorization") or ""
        tok = auth[7:].strip() if auth.startswith("Bearer ") else ""
        acct = db.execute("SELECT * FROM accounts WHERE token = ?", (tok,)).fetchone() if tok and tok != "null" else None
        need(acct and token_valid(acct), 401, "Token inválido.")
        need(acct["has_active_token"] == 1, 403, "Assinatura inativa.", has_active_token=False)
        return acct

    def log_line(self, msg):
        sys.stderr.write("%s %s\n" % (datetime.now().strftime("%Y-%m-%d %H:%M:%S"), msg))
        sys.stderr.flush()

    def log_message(self, fmt, *args):
        self.log_line("%s %s" % (self.host(), fmt % args))

    def reply(self, status, obj):
        if isinstance(obj, str):
            data, ctype = obj.encode("utf-8"), "text/html; charset=utf-8"
        else:
            data, ctype = json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def dispatch(self, method):
        path = urlsplit(self.path).path or "/"
        self.raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))   # always drained (keep-alive)
        allowed = False
        for meth, pattern, fn in ROUTES:
            m = re.fullmatch(pattern, path)
            if not m:
                continue
            allowed = True
            if meth != method:
                continue
            db = connect()
            try:
                with db:
                    res = fn(self, m, db)
            except Fail as f:
                res = (f.status, f.body)
            except Exception as e:   # keep serving; the log shows what broke
                self.log_line("ERROR %s %s: %r" % (method, path, e))
                res = (500, {"error": "Erro interno do servidor de teste."})
            finally:
                db.close()
            if res is not None:
                self.reply(*res)
            return
        self.reply(405 if allowed else 404, {"error": "Método não permitido." if allowed else "Não encontrado."})

    def do_GET(self):
        self.dispatch("GET")

    def do_HEAD(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def handle_error(self, request, client_address):
        sys.stderr.write("%s connection error from %s: %r\n" % (
            datetime.now().strftime("%Y-%m-%d %H:%M:%S"), client_address[0], sys.exc_info()[1]))

def main():
    os.makedirs(os.path.dirname(os.path.abspath(DB)), exist_ok=True)
    db = connect()
    db.executescript(SCHEMA)
    db.close()
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(CERT, KEY)
    tls.set_alpn_protocols(["http/1.1"])
    srv = Server(("127.0.0.1", PORT), Handler)
    srv.tls = tls
    sys.stderr.write("stand-in server on https://127.0.0.1:%d db=%s app version %s\n" % (PORT, DB, app_version()))
    sys.stderr.flush()
    srv.serve_forever()

if __name__ == "__main__":
    main()

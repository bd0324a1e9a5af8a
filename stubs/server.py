#!/usr/bin/env python3
"""Stand-in for the Instagram API and the app's own server, for running and testing the app here.

Neither Instagram nor the app's own server (DigitalOceanApi) can be reached here, so this one
small program answers for both, as /work/shared/PROTOCOL.md describes: the official-style API
(v1/...), the private-style API (api/v1/...), the own server (POST advert/{method}, JSON body)
and the pictures and videos they point at (img/...). It keeps its state in memory, starting
from a seed file, and computes every answer from that state and the requests.

Run:  python3 stubs/server.py --port 8765 --seed stubs/seed.json [--page-size 50]
It prints "listening on PORT" once it accepts requests; stop it with Ctrl-C (or by its pid).
"""
import argparse
import json
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TASKS_PRICE = 2
FREE_COINS = 10


def png(name):
    """A small 8x8 PNG of one colour derived from the name."""
    c = zlib.crc32(name.encode())
    rgb = bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255])
    raw = b"".join(b"\x00" + rgb * 8 for _ in range(8))

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# A few bytes that start like an MP4 file (an ftyp box), padded.
VIDEO = struct.pack(">I4s4sI4s4s", 24, b"ftyp", b"isom", 512, b"isom", b"mp41") + bytes(1000)


def to_int(v, default=None):
    try:
        return int(str(v).strip().strip('"'))
    except (TypeError, ValueError):
        return default


def to_bool(v, default=True):
    if v is None:
        return default
    if isinstance(v, str):
        return v.strip().lower() in ("1", "true", "yes")
    return bool(v)


class State:
    def __init__(self, seed, port, page_size):
        self.base = "http://127.0.0.1:%d/" % port
        self.page_size = page_size
        self.users = {int(u["pk"]): dict(u, pk=int(u["pk"])) for u in seed.get("users", [])}
        self.follows = [(int(a), int(b)) for a, b in seed.get("follows", [])]
        self.media = [dict(m, pk=int(m["pk"]), owner=int(m["owner"])) for m in seed.get("media", [])]
        self.tokens = {}        # token -> user pk
        self.likes = set()      # (user, media pk)
        self.coins = {}         # user -> balance
        self.free = set()       # users that got the free coins
        self.campaigns = {}     # photo_id -> campaign (dicts keep creation order)
        self.graded = set()     # (user, photo_id)
        self.appealed = set()   # (user, photo_id)
        self.paid = set()       # (user, owner) paid for following
        self.events = []        # (seq, owner, kind) kind: like, view, follower
        self.cleared = {}       # user -> seq of the last clearMyBadgeCounters
        self.lock = threading.Lock()

    # --- helpers ---
    def pic(self, pk):
        return self.base + "img/user_%d.png" % pk

    def user_short(self, pk, official=False):
        u = self.users[pk]
        if official:
            return {"id": str(pk), "username": u["username"], "full_name": u.get("full_name", ""),
                    "profile_picture": self.pic(pk)}
        return {"pk": pk, "username": u["username"], "full_name": u.get("full_name", ""),
                "profile_pic_url": self.pic(pk)}

    def item(self, m):
        pk, owner = m["pk"], m["owner"]
        it = {"id": "%d_%d" % (pk, owner), "pk": pk, "media_type": m["media_type"],
              "image_versions2": {"candidates": [
                  {"url": self.base + "img/media_%d_%d.png" % (pk, n), "width": s, "height": s}
                  for n, s in enumerate((1080, 640, 480, 320, 150))]},
              "like_count": m.get("like_count", 0), "comment_count": m.get("comment_count", 0)}
        if m["media_type"] == 2:
            it["video_versions"] = [{"url": self.base + "img/video_%d.mp4" % pk,
                                     "width": 1080, "height": 810}]
        return it

    def resolve(self, uid, me):
        if uid == "self":
            return me
        pk = to_int(uid)
        return pk if pk in self.users else None

    # --- Instagram, official style ---
    def official(self, method, parts, p):
        me = self.tokens.get(p.get("access_token"))
        if me is None:
            return 400, {"meta": {"code": 400, "error_type": "OAuthAccessTokenException",
                                  "error_message": "The access_token provided is invalid."}}
        if parts[:2] == ["users", "search"] and len(parts) == 2:
            q = p.get("q", "").lower()
            return 200, {"data": [self.user_short(pk, True) for pk, u in self.users.items()
                                  if q in u["username"].lower()
                                  or q in u.get("full_name", "").lower()]}
        if len(parts) != 3 or parts[0] != "users" or parts[2] not in ("follows", "relationship"):
            return None
        pk = self.resolve(parts[1], me)
        if pk is None:
            return 400, {"meta": {"code": 400, "error_type": "APINotFoundError",
                                  "error_message": "this user does not exist"}}
        if parts[2] == "follows":
            return 200, {"data": [self.user_short(b, True) for a, b in self.follows
                                  if a == pk and b in self.users]}
        action = p.get("action")
        if action == "follow" and pk != me and (me, pk) not in self.follows:
            self.follows.append((me, pk))
        elif action == "unfollow" and (me, pk) in self.follows:
            self.follows.remove((me, pk))
        status = "follows" if (me, pk) in self.follows else "none"
        return 200, {"data": {"outgoing_status": status}}

    # --- Instagram, private style ---
    def private(self, method, parts, p):
        if parts == ["accounts", "login"]:
            for pk, u in self.users.items():
                if u["username"] == p.get("username") and u.get("password") == p.get("password"):
                    token = secrets.token_hex(16)
                    self.tokens[token] = pk
                    short = self.user_short(pk)
                    del short["profile_pic_url"]
                    return 200, {"status": "ok", "token": token, "logged_in_user": short}
            return 200, {"status": "fail", "message": "invalid_credentials"}
        me = self.tokens.get(p.get("token"))
        if me is None:
            return 200, {"status": "fail", "message": "login_required"}
        if len(parts) == 3 and parts[0] == "media" and parts[2] == "like":
            mpk = to_int(parts[1].split("_")[0])
            m = next((m for m in self.media if m["pk"] == mpk), None)
            if m is None:
                return 404, {"status": "fail", "message": "media_not_found"}
            if (me, mpk) not in self.likes:
                self.likes.add((me, mpk))
                m["like_count"] = m.get("like_count", 0) + 1
            return 200, {"status": "ok"}
        if len(parts) == 3 and parts[0] in ("users", "feed", "friendships"):
            kind, uid, what = parts[0], parts[1], parts[2]
            if kind == "feed":
                kind, uid, what = "feed", parts[2], parts[1]
            pk = self.resolve(uid, me)
            if pk is None:
                return 404, {"status": "fail", "message": "user_not_found"}
            if kind == "users" and what == "info":
                u = self.users[pk]
                user = self.user_short(pk)
                user.update(biography=u.get("biography", ""), is_private=bool(u.get("is_private")),
                            follower_count=sum(1 for a, b in self.follows if b == pk),
                            following_count=sum(1 for a, b in self.follows if a == pk),
                            media_count=sum(1 for m in self.media if m["owner"] == pk))
                return 200, {"status": "ok", "user": user}
            if kind == "feed" and what == "user":
                return 200, {"status": "ok",
                             "items": [self.item(m) for m in self.media if m["owner"] == pk]}
            if kind == "friendships" and what in ("followers", "following"):
                if what == "followers":
                    ids = [a for a, b in self.follows if b == pk and a in self.users]
                else:
                    ids = [b for a, b in self.follows if a == pk and b in self.users]
                start = max(0, to_int(p.get("max_id"), 0))
                end = start + self.page_size
                ans = {"status": "ok", "users": [self.user_short(i) for i in ids[start:end]]}
                if end < len(ids):
                    ans["next_max_id"] = str(end)
                return 200, ans
        return None

    # --- the app's own server ---
    def counters(self, me, since):
        ev = [k for s, o, k in self.events if o == me and s > since]
        return ev.count("like"), ev.count("view"), ev.count("follower")

    def advert(self, method, p):
        me = self.tokens.get(p.get("token"))
        if me is None:
            return {"error": "auth"}
        bal = self.coins.get(me, 0)

        def event(owner, kind):
            self.events.append((len(self.events) + 1, owner, kind))

        def balance(delta=0):
            self.coins[me] = self.coins.get(me, 0) + delta
            return self.coins[me]

        photo_id = str(p.get("photo_id", ""))
        camp = self.campaigns.get(photo_id)
        if method == "getMyCoins":
            return {"count_coins": bal}
        if method == "checkFreeCoins":
            if me in self.free:
                return {"error": "already_received", "count_coins": bal}
            self.free.add(me)
            return {"status": "ok", "count_coins": balance(FREE_COINS)}
        if method == "getMyCounters":
            likes, views, followers = self.counters(me, 0)
            blikes, bviews, bfollowers = self.counters(me, self.cleared.get(me, 0))
            return {"count_coins": bal, "count_all_likes": likes, "count_all_views": views,
                    "count_all_followers": followers, "badge_likes": blikes,
                    "badge_views": bviews, "badge_followers": bfollowers}
        if method == "clearMyBadgeCounters":
            self.cleared[me] = len(self.events)
            return {"status": "ok"}
        if method == "setPhotoState":
            coins = to_int(p.get("coins"), 0)
            if coins <= 0 or coins > bal:
                return {"response": 0, "error": "not_enough_coins", "count_coins": bal}
            left = balance(-coins)
            if camp is None:
                owner = to_int(photo_id.split("_")[-1]) if "_" in photo_id else None
                camp = self.campaigns[photo_id] = {
                    "photo_id": photo_id, "owner": owner if owner is not None else me,
                    "budget": 0, "count_all_coins": 0, "count_likes": 0, "count_dislikes": 0,
                    "count_followers": 0, "count_appeal": 0}
                response, active = 1, to_bool(p.get("is_active"))
            else:
                response, active = 2, True
            camp.update(photo_path=p.get("photo_path", camp.get("photo_path", "")),
                        background_path=p.get("background_path", camp.get("background_path", "")),
                        is_photo=to_bool(p.get("is_photo"), camp.get("is_photo", True)))
            camp["budget"] += coins
            camp["count_all_coins"] += coins
            camp["is_active"] = active and camp["budget"] >= TASKS_PRICE
            return {"response": response, "count_coins": left}
        if method == "getPhotoTask":
            for c in self.campaigns.values():
                if (c["is_active"] and c["owner"] != me and (me, c["photo_id"]) not in self.graded
                        and (me, c["photo_id"]) not in self.appealed):
                    return {"photo": {"photo_id": c["photo_id"],
                                      "photo_path_standart": c["photo_path"],
                                      "photo_path_low": c["background_path"],
                                      "is_photo": c["is_photo"]}, "user_coins": bal}
            return {"error": "no_tasks", "user_coins": bal}
        if method == "addGrade":
            if (me, photo_id) in self.graded:
                return {"error": "already_rated", "count_coins": bal}
            if camp is None or not camp["is_active"]:
                return {"error": "no_campaign", "count_coins": bal}
            grade = to_int(p.get("grade"), 0)
            self.graded.add((me, photo_id))
            camp["budget"] -= TASKS_PRICE
            camp["count_likes" if grade == 1 else "count_dislikes"] += 1
            if camp["budget"] < TASKS_PRICE:
                camp["is_active"] = False
            event(camp["owner"], "view")
            if grade == 1:
                event(camp["owner"], "like")
            return {"status": "ok", "count_coins": balance(1)}
        if method == "addFollowers":
            owner = to_int(photo_id.split("_")[-1]) if "_" in photo_id else None
            if owner is None:
                owner = camp["owner"] if camp else None
            if owner is None:
                return {"error": "bad_photo_id", "count_coins": bal}
            if (me, owner) in self.paid:
                return {"error": "already_followed", "count_coins": bal}
            self.paid.add((me, owner))
            if camp is not None:
                camp["count_followers"] += 1
            event(owner, "follower")
            return {"status": "ok", "count_coins": balance(1)}
        if method == "appeal":
            if (me, photo_id) not in self.appealed:
                self.appealed.add((me, photo_id))
                if camp is not None:
                    camp["count_appeal"] += 1
                    event(camp["owner"], "view")
            return {"status": "ok"}
        if method == "getMyPhotos":
            keys = ("photo_id", "is_active", "count_likes", "count_dislikes", "count_followers",
                    "count_appeal", "count_all_coins")
            return {"photos": [{k: c[k] for k in keys}
                               for c in self.campaigns.values() if c["owner"] == me]}
        if method == "removeFollowers":
            ids = p.get("user_ids", [])
            if isinstance(ids, str):
                ids = ids.strip().strip("[]").split(",")
            elif not isinstance(ids, list):
                ids = [ids]
            for owner in {to_int(i) for i in ids} - {None}:
                if (me, owner) in self.paid:
                    self.paid.discard((me, owner))
                    balance(-1)
            return {"count_coins": balance()}
        if method == "buyCoins":
            return {"count_coins": balance(max(0, to_int(p.get("coins"), 0)))}
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def handle_any(self):
        st = self.server.state
        url = urlsplit(self.path)
        parts = [x for x in url.path.split("/") if x]
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if parts[:1] == ["img"] and len(parts) == 2:
            name = parts[1]
            if name.endswith(".png"):
                return self.send(200, png(name), "image/png")
            if name.endswith(".mp4"):
                return self.send(200, VIDEO, "video/mp4")
        ans = None
        with st.lock:
            if parts[:1] == ["advert"] and len(parts) == 2:
                try:
                    body = json.loads(raw) if raw.strip() else {}
                except ValueError:
                    body = {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}
                if isinstance(body, dict):
                    params.update(body)
                res = st.advert(parts[1], params)
                ans = None if res is None else (200, res)
            else:
                params.update({k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()})
                if parts[:2] == ["api", "v1"]:
                    ans = st.private(self.command, parts[2:], params)
                elif parts[:1] == ["v1"]:
                    ans = st.official(self.command, parts[1:], params)
        if ans is None:
            return self.send(404, {"error": "not_found", "path": url.path})
        self.send(*ans)

    do_GET = do_POST = do_HEAD = handle_any


def main():
    ap = argparse.ArgumentParser(description="Stand-in for Instagram and the app's own server.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", required=True, help="seed JSON file (users, follows, media)")
    ap.add_argument("--page-size", type=int, default=50, help="followers/following page size")
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        seed = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.state = State(seed, args.port, max(1, args.page_size))
    print("listening on %d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()
    sys.exit(0)


if __name__ == "__main__":
    main()

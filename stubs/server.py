#!/usr/bin/env python3
"""Stand-in for the Instagram API (official v1/ and private api/v1/ calls), the app's own advert
server (advert/) and the pictures (img/), all on one port; it prints "listening on PORT" when ready.

State is in memory, from a seed file; every answer is computed from it.
Run: python3 stubs/server.py --port 8765 --seed stubs/seed.json [--page-size 50]
"""
import argparse
import json
import secrets
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TASKS_PRICE = 2
FREE_COINS = 10
PHOTO_KEYS = ("photo_id", "is_active", "count_likes", "count_dislikes", "count_followers", "count_appeal", "count_all_coins")


def png(name):
    """An 8x8 PNG of one colour derived from the name."""
    c = zlib.crc32(name.encode())
    raw = (b"\0" + bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) * 8) * 8

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class State:
    def __init__(self, seed, port, page_size):
        self.base = "http://127.0.0.1:%d/" % port
        self.page_size = page_size
        # a field that a seed leaves out starts empty
        self.users = {u["pk"]: dict({"full_name": "", "password": "", "biography": "", "is_private": False}, **u)
                      for u in seed["users"]}
        self.follows = [tuple(pair) for pair in seed.get("follows", [])]
        self.media = {m["pk"]: dict({"media_type": 1, "like_count": 0, "comment_count": 0}, **m)
                      for m in seed.get("media", [])}
        self.tokens, self.coins, self.campaigns = {}, {}, {}  # campaigns by photo_id, oldest first
        self.likes, self.graded, self.appealed = set(), set(), set()  # of (user, media pk or photo_id)
        self.free, self.paid = set(), set()  # users given free coins; (user, owner) paid for following
        self.cleared = {}  # user -> counters() at the last clearMyBadgeCounters

    def short(self, pk, official=False):
        u = self.users[pk]
        pic = self.base + "img/user_%d.png" % pk
        if official:
            return {"id": str(pk), "username": u["username"], "full_name": u["full_name"], "profile_picture": pic}
        return {"pk": pk, "username": u["username"], "full_name": u["full_name"], "profile_pic_url": pic}

    def item(self, m):
        pk = m["pk"]
        url = self.base + "img/media_%d.png?size=%d"  # one colour per item
        item = {"id": "%d_%d" % (pk, m["owner"]), "pk": pk, "media_type": m["media_type"],
                "image_versions2": {"candidates": [{"url": url % (pk, size), "width": size, "height": size}
                                                   for size in (1080, 640, 480, 320, 150)]},
                "like_count": m["like_count"], "comment_count": m["comment_count"]}
        if m["media_type"] == 2:
            item["video_versions"] = [{"url": self.base + "img/video_%d.png" % pk, "width": 1080, "height": 810}]
        return item

    def official(self, parts, p):
        """v1/users/{id}/follows, v1/users/search, v1/users/{id}/relationship."""
        me = self.tokens.get(p.get("access_token"))
        if me is None:
            return 400, {"meta": {"error_type": "OAuthAccessTokenException"}}
        if parts == ["users", "search"]:
            q = p.get("q", "").lower()
            return 200, {"data": [self.short(pk, True) for pk, u in self.users.items()
                                  if q in u["username"].lower() or q in u["full_name"].lower()]}
        pk = int(parts[1])
        if parts[2] == "follows":
            return 200, {"data": [self.short(b, True) for a, b in self.follows if a == pk]}
        if parts[2] == "relationship" and pk in self.users:
            if p["action"] == "follow" and pk != me and (me, pk) not in self.follows:
                self.follows.append((me, pk))
            elif p["action"] == "unfollow" and (me, pk) in self.follows:
                self.follows.remove((me, pk))
            return 200, {"data": {"outgoing_status": "follows" if (me, pk) in self.follows else "none"}}
        return 404, None

    def private(self, parts, p):
        """api/v1/...: login, user info, feed, like, followers and following."""
        if parts == ["accounts", "login"]:
            for pk, u in self.users.items():
                if (u["username"], u["password"]) == (p.get("username"), p.get("password")):
                    token = secrets.token_hex(16)
                    self.tokens[token] = pk
                    user = self.short(pk)
                    del user["profile_pic_url"]
                    return {"status": "ok", "token": token, "logged_in_user": user}
            return {"status": "fail", "message": "Wrong username or password."}
        me = self.tokens.get(p.get("token"))
        if me is None:
            return {"status": "fail", "message": "Your session has expired, please log in again."}
        kind, what = parts[0], parts[2]
        if kind == "media" and what == "like":
            m = self.media[int(parts[1].split("_")[0])]
            if (me, m["pk"]) not in self.likes:
                self.likes.add((me, m["pk"]))
                m["like_count"] += 1
            return {"status": "ok"}
        if kind == "feed" and parts[1] == "user":
            pk = int(what)
            return {"status": "ok", "items": [self.item(m) for m in self.media.values() if m["owner"] == pk]}
        pk = int(parts[1])
        followers = [a for a, b in self.follows if b == pk]
        following = [b for a, b in self.follows if a == pk]
        if kind == "users" and what == "info":
            user = self.short(pk)
            user.update(biography=self.users[pk]["biography"], is_private=self.users[pk]["is_private"],
                        follower_count=len(followers), following_count=len(following),
                        media_count=sum(m["owner"] == pk for m in self.media.values()))
            return {"status": "ok", "user": user}
        if kind == "friendships" and what in ("followers", "following"):
            ids = followers if what == "followers" else following
            start = int(p.get("max_id", 0))
            end = start + self.page_size
            answer = {"status": "ok", "users": [self.short(i) for i in ids[start:end]]}
            if end < len(ids):
                answer["next_max_id"] = str(end)
            return answer

    def counters(self, me):
        mine = [c for c in self.campaigns.values() if c["owner"] == me]
        return {"likes": sum(c["count_likes"] for c in mine), "followers": sum(c["count_followers"] for c in mine),
                "views": sum(c["count_likes"] + c["count_dislikes"] + c["count_appeal"] for c in mine)}

    def advert(self, method, p):
        """POST advert/{method} with a JSON body."""
        me = self.tokens.get(p.get("token"))
        if me is None:
            return {"error": "auth"}

        def balance(change=0):
            self.coins[me] = self.coins.get(me, 0) + change
            return self.coins[me]
        coins = balance()
        photo_id = p.get("photo_id")
        camp = self.campaigns.get(photo_id)
        if method == "getMyCoins":
            return {"count_coins": coins}
        if method == "checkFreeCoins":
            if me in self.free:
                return {"error": "already_received", "count_coins": coins}
            self.free.add(me)
            return {"status": "ok", "count_coins": balance(FREE_COINS)}
        if method == "getMyCounters":
            now, old, answer = self.counters(me), self.cleared.get(me, {}), {"count_coins": coins}
            for k in now:
                answer["count_all_" + k], answer["badge_" + k] = now[k], now[k] - old.get(k, 0)
            return answer
        if method == "clearMyBadgeCounters":
            self.cleared[me] = self.counters(me)
            return {"status": "ok"}
        if method == "setPhotoState":
            add = p["coins"]
            if add <= 0 or add > coins:
                return {"response": 0, "error": "not_enough_coins", "count_coins": coins}
            response = 2 if camp else 1
            camp = self.campaigns.setdefault(photo_id, dict(dict.fromkeys(PHOTO_KEYS, 0), photo_id=photo_id,
                                                            owner=me, budget=0))
            camp.update(photo_path=p["photo_path"], background_path=p["background_path"], is_photo=p["is_photo"])
            camp["budget"] += add
            camp["count_all_coins"] += add
            camp["is_active"] = p["is_active"] and camp["budget"] >= TASKS_PRICE
            return {"response": response, "count_coins": balance(-add)}
        if method == "getPhotoTask":
            for c in self.campaigns.values():
                if c["is_active"] and c["owner"] != me and (me, c["photo_id"]) not in self.graded | self.appealed:
                    return {"photo": {"photo_id": c["photo_id"], "photo_path_standart": c["photo_path"],
                                      "photo_path_low": c["background_path"], "is_photo": c["is_photo"]},
                            "user_coins": coins}
            return {"error": "no_tasks", "user_coins": coins}
        if method == "addGrade":
            if (me, photo_id) in self.graded:
                return {"error": "already_rated", "count_coins": coins}
            if not camp["is_active"]:
                return None
            self.graded.add((me, photo_id))
            camp["budget"] -= TASKS_PRICE
            camp["count_likes" if p["grade"] == 1 else "count_dislikes"] += 1
            camp["is_active"] = camp["budget"] >= TASKS_PRICE
            return {"status": "ok", "count_coins": balance(1)}
        if method == "addFollowers":
            owner = int(photo_id.split("_")[1])
            if (me, owner) in self.paid:
                return {"error": "already_followed", "count_coins": coins}
            self.paid.add((me, owner))
            if camp:
                camp["count_followers"] += 1
            return {"status": "ok", "count_coins": balance(1)}
        if method == "appeal":
            if camp and (me, photo_id) not in self.appealed:
                camp["count_appeal"] += 1
            self.appealed.add((me, photo_id))
            return {"status": "ok"}
        if method == "getMyPhotos":
            return {"photos": [{k: c[k] for k in PHOTO_KEYS} for c in self.campaigns.values() if c["owner"] == me]}
        if method == "removeFollowers":
            for owner in {int(i) for i in p["user_ids"]}:
                if (me, owner) in self.paid:
                    self.paid.remove((me, owner))
                    balance(-1)
            return {"count_coins": balance()}
        if method == "buyCoins":
            return {"count_coins": balance(p["coins"])}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        """Routes by path only, whatever the method; unknown paths, users and so on -> 404."""
        state, url = self.server.state, urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        params = {k: v[-1] for k, v in parse_qs(url.query + "&" + body).items()}  # form or query
        code, ctype, answer = 200, "application/json", None
        try:
            with self.server.lock:
                if parts[0] == "img":
                    ctype, answer = "image/png", png(parts[1])
                elif parts[0] == "advert":
                    answer = state.advert(parts[1], json.loads(body))
                elif parts[:2] == ["api", "v1"]:
                    answer = state.private(parts[2:], params)
                elif parts[0] == "v1":
                    code, answer = state.official(parts[1:], params)
        except (LookupError, ValueError, TypeError):
            pass
        if answer is None:
            return self.send_error(404)
        data = answer if ctype == "image/png" else json.dumps(answer).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--seed", required=True)
    ap.add_argument("--page-size", type=int, default=50)
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.lock = threading.Lock()
    server.state = State(json.load(open(args.seed, encoding="utf-8")), args.port, args.page_size)
    print("listening on %d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for the stock service (hs/stock/ of the accounting system), which can't be had here.
Serves POST /sm.ut/hs/stock/<method> on 127.0.0.1 for the methods the app calls, computing every
reply from the request and the small warehouse in warehouse.json beside it; picks are kept in memory.
Run: python3 stubs/stock.py [port]  (port 0 takes a free one; the first line printed names the URL)."""
import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "warehouse.json"), encoding="utf-8") as f:
    STORE = json.load(f)
GOODS = {g["barcode"]: g for g in STORE["goods"]}
CELLS = {}  # cell guid -> (room, rack, cell)
for room in STORE["rooms"]:
    for rack in room["racks"]:
        for cell in rack["cells"]:
            CELLS[cell["guid"]] = (room, rack, cell)


def open_lines(mass, where=lambda room, rack, cell: True):
    """Task lines of the chosen orders (all when mass is empty) not yet picked, in the cells `where` takes."""
    return [line for order in STORE["orders"] if not mass or order["guid"] in mass
            for line in order["lines"] if line["done"] < line["quan"] and where(*CELLS[line["cell"]])]


def units_left(mass, where):
    return sum(line["quan"] - line["done"] for line in open_lines(mass, where))


def page(title, rows):
    return ("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>%s</title></head><body><h2>%s</h2>%s</body></html>"
            % (html.escape(title), html.escape(title), "".join("<p>%s</p>" % html.escape(r) for r in rows)))


def error(text):
    return {"Error": True, "ErrorDes": text}


def find_room(room_id):
    return next((room for room in STORE["rooms"] if room["id"] == room_id), None)


def get_rooms(mass):
    rooms = []
    for room in STORE["rooms"]:
        left = units_left(mass, lambda r, rack, cell: r is room)
        if left:
            rooms.append({"id": room["id"], "name": "%s: %d" % (room["name"], left), "guid": room["guid"]})
    return rooms


def get_order_list(mass):
    return [{"ordGuid": o["guid"], "ordDate": o["date"], "ordNumber": o["number"], "ordComment": o["comment"],
             "checked": o["guid"] in mass} for o in STORE["orders"]]


def autorize(badge):
    user = next((u for u in STORE["users"] if u["badge"] == badge.strip()), None)
    if user is None:
        return error("Пропуск %s не найден" % badge.strip())
    return {"Error": False, "ErrorDes": "", "userGuid": user["guid"], "userName": user["name"]}


def get_room_map(req):
    room = find_room(req["room"])
    if room is None:
        return page("Помещение %s не найдено" % req["room"], [])
    return page(room["name"], ["Линия %s, стеллаж %s: %d ед." % (
        rack["line"], rack["rack"], units_left(req["mass"], lambda r, k, c: k is rack)) for rack in room["racks"]])


def get_rack(req):
    room = find_room(req["room"]) or {"racks": []}
    for rack in room["racks"]:
        if req["barcode"] == rack["barcode"] or any(req["barcode"] == c["barcode"] for c in rack["cells"]):
            rows = ["Ячейка %s: %d ед." % (cell["name"], units_left(req["mass"], lambda r, k, c: c is cell))
                    for cell in rack["cells"]]
            return {"Error": False, "ErrorDes": "", "line": rack["line"], "rack": rack["rack"],
                    "htmlString": page("Стеллаж %s-%s" % (rack["line"], rack["rack"]), rows)}
    return error("Стеллаж %s не найден в помещении" % req["barcode"])


def get_cell_task(req):
    for room, rack, cell in CELLS.values():
        if (cell["barcode"], room["id"], rack["line"], rack["rack"]) == (
                req["barcode"], req["room"], req["line"], req["rack"]):
            arr = [{"iGuid": line["guid"], "iBarcode": line["good"], "iCellGuid": cell["guid"], "iQuan": line["quan"],
                    "iQDone": line["done"], "goodName": GOODS[line["good"]]["name"],
                    "hname": GOODS[line["good"]]["feature"], "goodCode": GOODS[line["good"]]["code"],
                    "lastBarcode": line["good"][-4:]}
                   for line in open_lines(req["mass"], lambda r, k, c: c is cell)]
            return {"Error": False, "ErrorDes": "", "cell": cell["name"], "arr": arr}
    return error("Ячейка %s не найдена на этом стеллаже" % req["barcode"])


def post_good_barcode(req):
    line = next((l for l in open_lines([]) if l["guid"] == req["guid"]), None)
    if line is None:
        return error("Строка %s не найдена или уже собрана" % req["guid"])
    line["done"] += 1
    return {"Error": False, "ErrorDes": ""}


def get_card_info(link):
    good = GOODS.get(link[1:] if link.startswith("n") else link)
    if good is None:
        return page("Товар %s не найден" % link, [])
    return page(good["name"], ["Код: " + good["code"], "Штрихкод: " + good["barcode"], good["feature"]])


METHODS = {"getRooms": (get_rooms, True), "getOrderList": (get_order_list, True), "autorize": (autorize, False),
           "getRoomMap": (get_room_map, True), "getRack": (get_rack, True), "getCellTask": (get_cell_task, True),
           "postGoodBarcode": (post_good_barcode, True), "getCardInfo": (get_card_info, False)}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        prefix = "/sm.ut/hs/stock/"
        method = METHODS.get(self.path[len(prefix):]) if self.path.startswith(prefix) else None
        if method is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        try:
            reply = method[0](json.loads(body) if method[1] else body)
        except (ValueError, KeyError, TypeError) as e:
            self.send_error(400, str(e))
            return
        is_page = isinstance(reply, str)
        data = (reply if is_page else json.dumps(reply, ensure_ascii=False)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", ("text/html" if is_page else "application/json") + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8082), Handler)
    print("http://127.0.0.1:%d/sm.ut/hs/stock/" % server.server_port, flush=True)
    server.serve_forever()

#!/usr/bin/env python3
"""A plain stand-in for the visitor app's REST server, which can't be had here (the real one also
drives the door controllers; this one drives none and only records that a door was opened).

It answers every route that the app calls from the rows in data.json, kept in memory: logins,
employees, the lists (with the JSON filter in the path applied), visits with new access codes,
devices, codes sent at a door and doors opened by a user.

    python3 stubs/server.py [port]      (port 8765 by default, as the app's server_url)
"""
import json
import os
import random
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
VISITS = []
LOGS = []


def find(table, key, value):
    return next((row for row in DATA[table] if str(row[key]) == str(value)), None)


def door_row(door):
    return dict(door, FactoryName=find("factories", "ID", door["FactoryID"])["Name"])


def device_row(device):
    door = door_row(find("doors", "ID", device["DoorID"]))
    approvers = [u for u in DATA["users"] if u["CanOBApprove"] == 1 and u["FactoryID"] == door["FactoryID"]]
    return dict(device, DoorName=door["Name"], DoorIPAddress=door["IPAddress"], FactoryName=door["FactoryName"],
                DeviceFactoryID=device["FactoryID"], DeviceFactoryName=find("factories", "ID", device["FactoryID"])["Name"],
                ApproversCount=len(approvers))


# v2/Data/<name>: the rows each list route answers with.
TABLES = {
    "IDType": lambda: DATA["idtypes"],
    "Destination": lambda: DATA["destinations"],
    "APIFactory": lambda: DATA["factories"],
    "APIDoor": lambda: [door_row(d) for d in DATA["doors"]],
    "APIReasonTypes": lambda: DATA["reasontypes"],
    "AdminUser": lambda: [{k: v for k, v in u.items() if k != "Password"} for u in DATA["users"]],
    "APIDoorLogStatus": lambda: LOGS,
    "APIDevice": lambda: [device_row(d) for d in DATA["devices"]],
}


def fail(message):
    return {"RetVal": 0, "Message": message}


def listing(parts):
    """v2/Data/<name>[/<page>/<size>/<filter>]: a filter of "0" or "{}" keeps every row."""
    rows = TABLES[parts[0]]()
    if len(parts) == 4:
        page, size, where = int(parts[1]), int(parts[2]), parts[3]
        if where not in ("0", "{}"):
            where = json.loads(where)
            rows = [r for r in rows if all(str(r.get(k)) == str(v) for k, v in where.items())]
        rows = rows[(page - 1) * size:page * size]
    return {"RetVal": 1, "Data": rows}


def log_opening(door):
    log = {"DoorOpenLogID": len(LOGS) + 1, "DoorID": door["ID"], "IsOpen": "1", "FailedLogs": None}
    LOGS.append(log)
    return {"RetVal": 1, "DataID": log["DoorOpenLogID"], "Message": "Door opened"}


def login(p):
    user = find("users", "Email", p.get("email", ""))
    if user is None or user["Password"] != p.get("password"):
        return fail("Wrong email or password")
    return {"RetVal": 1, "DataID": str(user["ID"])}


def visit(p):
    factory = find("factories", "ID", p.get("FactoryID"))
    for key in ("LoginID", "ApproverID", "NoterID"):
        if find("users", "ID", p.get(key)) is None:
            return fail("Unknown user in " + key)
    if factory is None:
        return fail("Unknown factory")
    if any(not p.get(k, "").strip() for k in ("FullName", "IDPresented", "IDType", "Destination", "Purpose")):
        return fail("Incomplete visitor details")
    code = str(random.randint(100000, 999999))
    while any(v["Code"] == code for v in VISITS):
        code = str(random.randint(100000, 999999))
    VISITS.append(dict(p, Code=code))
    doors = [d["Name"] for d in DATA["doors"] if d["FactoryID"] == factory["ID"]]
    return {"RetVal": 1, "DataID": code, "Message": ", ".join(doors)}


def save_device(p):
    if not p.get("Name", "").strip():
        return fail("Please enter the device name")
    door, factory = find("doors", "ID", p.get("DoorID")), find("factories", "ID", p.get("FactoryID"))
    if door is None or factory is None:
        return fail("Please select the door and the factory")
    device = find("devices", "ID", p.get("ID"))
    if device is None:
        device = {"ID": max([d["ID"] for d in DATA["devices"]] + [0]) + 1}
        DATA["devices"].append(device)
    device.update(Name=p["Name"], InOut=int(p.get("InOut", 0)), DoorID=door["ID"], FactoryID=factory["ID"])
    return {"RetVal": 1, "DataID": device["ID"], "Message": "Device saved"}


def door_code(p):
    door, code = find("doors", "ID", p.get("DoorID")), p.get("Code", "")
    if door is None:
        return fail("Unknown door")
    if code.isdigit():
        # An access code from a visit opens the doors of the visit's factory.
        if not any(v["Code"] == code and str(v["FactoryID"]) == str(door["FactoryID"]) for v in VISITS):
            return fail("Invalid code")
    else:
        # Any other code is an employee's ID; entering takes the last name and a reason.
        employee = find("employees", "ID", code)
        if employee is None:
            return fail("Unknown employee code")
        if p.get("InOut") == "1" and (p.get("LastName", "").lower() != employee["LastName"].lower()
                                      or p.get("ReasonTypeID", "0") == "0"):
            return fail("Last name or reason does not match")
    return log_opening(door)


def open_door(p):
    door = find("doors", "ID", p.get("DoorID"))
    if find("users", "ID", p.get("RequestedByID")) is None:
        return fail("Please login first")
    if door is None or door["IPAddress"] != p.get("IPAddress"):
        return fail("Unknown door")
    return log_opening(door)


POSTS = {"login": login, "v2/Data/Visit": visit, "v2/Data/APIDevice": save_device,
         "v2/Data/APIDoorCode": door_code, "OpenDoor3UserRequest": open_door,
         "v2/Data/APIDoorOpenUserRequest": open_door}


class Handler(BaseHTTPRequestHandler):
    def reply(self, body, status=200):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        path = unquote(url.path).strip("/")
        if path == "employee":
            employee = find("employees", "ID", parse_qs(url.query).get("id", [""])[0])
            if employee is None:
                return self.reply(fail("Employee not found"))
            return self.reply({"RetVal": 1, "DataID": {k: employee[k] for k in ("FirstName", "MiddleName", "LastName")}})
        parts = path.split("/", 5)[2:]
        if path.startswith("v2/Data/") and parts[0] in TABLES:
            return self.reply(listing(parts))
        self.reply(fail("Not found"), 404)

    def do_POST(self):
        params = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode(), keep_blank_values=True)
        route = POSTS.get(unquote(urlsplit(self.path).path).strip("/"))
        if route is None:
            return self.reply(fail("Not found"), 404)
        self.reply(route({k: v[0] for k, v in params.items()}))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("stand-in server on http://127.0.0.1:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()

#!/usr/bin/env python3
"""Stand-in for the Dapr sidecar (daprd) and the services behind it, which can't be had here:
dapr-service-mysql-common, dapr-service-mysql-agri and dapr-service-redis.
It answers POST /v1.0/invoke/<appId>/method/<method> on 127.0.0.1, port DAPR_HTTP_PORT or 3500,
with figures computed from the data file named on the command line (default: data.json beside it).
Usage: python3 stubs/dapr_sidecar.py [data.json]"""
import datetime
import json
import os
import sys
from collections import Counter, defaultdict
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
with open(DATA, encoding='utf-8') as f:
    VEHICLES = json.load(f)['vehicles']


def vehicles(body):
    return [v for v in VEHICLES if v['rootOrgId'] == body.get('rootOrgId')]


def in_month(body, date):
    """A date counts when it is set and, with thisMonth true, falls in the current month."""
    return date is not None and (not body.get('thisMonth') or date[:7] == datetime.date.today().strftime('%Y-%m'))


def works(body):
    return [w for v in vehicles(body) for w in v['works']]


def unit_total(field, unit):
    return lambda body: {'total': round(sum(w[field] for w in works(body)), 2), 'unit': unit}


def counted(items, name):
    return [{name: key, 'number': number} for key, number in Counter(items).items()]


def vehicle_work(body):
    areas = defaultdict(float)
    for w in works(body):
        areas[w['workType']] += w['area']
    return [{'workType': key, 'workArea': round(area, 2)} for key, area in areas.items()]


# redis hashes, filled at start: per rootOrgId the JSON list of its vehicles counted by region
HASHES = {'g4:dashboardcnnriv:vehicledistribution': {
    str(org): json.dumps(counted([v['region'] for v in vehicles({'rootOrgId': org})], 'region'), ensure_ascii=False)
    for org in {v['rootOrgId'] for v in VEHICLES}}}

APPS = {
    'dapr-service-mysql-common': {
        'dashboard/vehicleCount': lambda b: {'total': sum(in_month(b, v['createTime']) for v in vehicles(b))},
        'dashboard/totalFiling': lambda b: {'total': sum(in_month(b, v['filingTime']) for v in vehicles(b))},
        'dashboard/onlineCount': lambda b: {'total': sum(v['online'] for v in vehicles(b))},
        'dashboard/alarmCount': lambda b: {'total': sum(v['alarm'] for v in vehicles(b))},
        'dashboard/vehicleModelDistribution': lambda b: counted([v['model'] for v in vehicles(b)], 'vehicleModel'),
    },
    'dapr-service-mysql-agri': {
        'dashboard/totalWorkTime': unit_total('hours', 'h'),
        'dashboard/totalWorkArea': unit_total('area', '亩'),
        'dashboard/totalMilage': unit_total('mileage', 'km'),
        'dashboard/vehicleWork': vehicle_work,
        'dashboard/vehicleFault': lambda b: counted([f for v in vehicles(b) for f in v['faults']], 'faultType'),
    },
    'dapr-service-redis': {
        'redis/hget': lambda b: HASHES.get(b.get('key'), {}).get(b.get('field')),
    },
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        parts = self.path.split('?')[0].strip('/').split('/', 4)
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        if len(parts) < 5 or parts[:2] != ['v1.0', 'invoke'] or parts[3] != 'method' or parts[2] not in APPS:
            self.answer(500, {'errorCode': 'ERR_DIRECT_INVOKE', 'message': 'failed to invoke ' + self.path})
        elif parts[4] not in APPS[parts[2]]:
            self.answer(404, {'message': 'no method ' + parts[4] + ' in ' + parts[2]})
        else:
            self.answer(200, {'status': 0, 'data': APPS[parts[2]][parts[4]](body)})

    def answer(self, code, result):
        out = json.dumps(result, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(os.environ.get('DAPR_HTTP_PORT', 3500))), Handler).serve_forever()

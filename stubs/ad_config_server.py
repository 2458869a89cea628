#!/usr/bin/env python3
"""Stand-in for the ad-config server that SplashActivity fetches from (AdConfig.BASE_URL).

Serves, on localhost, the JSON file beside it (or the one named) for every GET.
Usage: ad_config_server.py [port, default 8765] [json file]
"""
import http.server
import pathlib
import sys

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
CONFIG = pathlib.Path(sys.argv[2] if len(sys.argv) > 2 else pathlib.Path(__file__).with_name("ad_config.json"))


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        body = CONFIG.read_bytes()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


http.server.HTTPServer(("localhost", PORT), Handler).serve_forever()

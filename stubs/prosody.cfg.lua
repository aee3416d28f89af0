-- Prosody's configuration for running and testing CoffeeTalk on this machine
-- (a local test server, not for use elsewhere). Start it from the project's
-- folder: prosody --config stubs/prosody.cfg.lua -F
-- Its data and its modules' folder are read from that folder.

local project = require "lfs".currentdir();

run_as_root = true -- CI runs as root
data_path = project .. "/target/prosody"
plugin_paths = { project .. "/stubs" }
certificates = project .. "/target/prosody" -- none: connections here are not encrypted

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true -- Smack 1.5.0 logs in with jabber:iq:auth

modules_enabled = { "roster", "disco", "legacyauth", "legacy_muc" }

log = { info = "*console" }

VirtualHost "localhost"

Component "conference.localhost" "muc"

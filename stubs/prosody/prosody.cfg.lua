-- Stand-in for the app's XMPP server: Debian's prosody on 127.0.0.1:5222, domain chat.example,
-- group chat on conference.chat.example. stubs/prosody/run.sh makes the data folder, the
-- certificate and the final config (paths filled in) and starts it. modules/ holds what the
-- app's server does otherwise than prosody (mod_vcard_empty, mod_muc_admin_items).
daemonize = false
run_as_root = true
pidfile = "@DATA@/prosody.pid"
plugin_paths = { "@HERE@/modules" }
data_path = "@DATA@"
log = { info = "@DATA@/prosody.log"; error = "@DATA@/prosody.err" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "vcard"; "vcard_empty";
    "offline"; "blocklist"; "lastactivity"; "carbons"; "pep"; "private"; "posix";
}
modules_disabled = { "s2s" }
allow_registration = true
authentication = "internal_hashed"
c2s_require_encryption = true
certificates = "@DATA@/certs"
VirtualHost "chat.example"
    ssl = { key = "@DATA@/certs/chat.example.key"; certificate = "@DATA@/certs/chat.example.crt" }
Component "conference.chat.example" "muc"
    modules_enabled = { "muc_mam"; "muc_admin_items" }

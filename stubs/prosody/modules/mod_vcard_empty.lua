-- Stand-in detail of the XMPP server (stubs/prosody): a vCard request for an account that has
-- stored none is answered with an empty vCard, as the app's XMPP server does (XEP-0054 allows this
-- or item-not-found, which prosody's mod_vcard sends). The app publishes its vCard only when its
-- own comes back without a phone field. Runs before mod_vcard, on mod_vcard's store.
local st = require "util.stanza";
local jid_split = require "util.jid".split;

local vcards = module:open_store("vcard");

local function empty_if_none(event)
	local session, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "get" then return; end
	local node = stanza.attr.to and jid_split(stanza.attr.to) or session.username;
	if vcards:get(node) == nil then
		session.send(st.reply(stanza):tag("vCard", { xmlns = "vcard-temp" }));
		return true;
	end
end

module:hook("iq/bare/vcard-temp:vCard", empty_if_none, 1);
module:hook("iq/host/vcard-temp:vCard", empty_if_none, 1);

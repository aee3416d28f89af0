-- mod_legacy_muc: a Prosody module for running CoffeeTalk here (a stand-in
-- for the older servers that Smack 1.5.0 was written against, not part of
-- CoffeeTalk). On every stanza that goes out to a client it puts back three
-- things of the older dialect that Smack 1.5.0 and CoffeeTalk read:
--  * an <error> without a code attribute gets the legacy code of its condition;
--  * <status code='110'/> is dropped from a muc#user <x>, since Smack keeps
--    only the last status and 110 would hide 201, 301 and 307;
--  * an <actor> with a nick and no jid gets the jid room@service/nick, since
--    Smack 1.5.0 throws on the missing value.

module:set_global();

local filters = require "util.filters";
local jid_bare = require "util.jid".bare;

local legacy_codes = {
	["not-authorized"] = "401";
	["forbidden"] = "403";
	["item-not-found"] = "404";
	["registration-required"] = "407";
	["conflict"] = "409";
};

local function not_self_status(tag)
	if tag.name == "status" and tag.attr.code == "110" then
		return nil;
	end
	return tag;
end

local function legacy_stanza(stanza)
	local err = stanza:get_child("error");
	if err and not err.attr.code then
		local condition = err:get_child(nil, "urn:ietf:params:xml:ns:xmpp-stanzas");
		err.attr.code = condition and legacy_codes[condition.name];
	end
	local x = stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x then
		x:maptags(not_self_status);
		local item = x:get_child("item");
		local actor = item and item:get_child("actor");
		if actor and actor.attr.nick and not actor.attr.jid then
			actor.attr.jid = jid_bare(stanza.attr.from) .. "/" .. actor.attr.nick;
		end
	end
	return stanza;
end

local function filter_session(session)
	if session.type and session.type:match("^c2s") then
		filters.add_filter(session, "stanzas/out", legacy_stanza);
	end
end

filters.add_filter_hook(filter_session);

function module.unload()
	filters.remove_filter_hook(filter_session);
end

-- RedisClient.saveTicketByLua: KEYS = old ticket ("" if none), new ticket, account, client type, pn.
-- Stores the new ticket as the account's ticket for the client type (uis.ticket_account_<account>)
-- and for the pn (uis.pn_ticket_<account>), unless another login changed the client type's ticket
-- since the caller read the old one. Returns the ticket stored, or nil when nothing was stored.
local ticketKey = 'uis.ticket_account_' .. KEYS[3]
local pnKey = 'uis.pn_ticket_' .. KEYS[3]
local current = redis.call('HGET', ticketKey, KEYS[4])
if current and current ~= KEYS[1] then
    return nil
end
redis.call('HSET', ticketKey, KEYS[4], KEYS[2])
if KEYS[5] ~= '' then
    redis.call('HSET', pnKey, KEYS[5], KEYS[2])
end
return KEYS[2]
